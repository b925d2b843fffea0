/*
 * Holds navigation steps shared by several screens, reached through one lazily created instance.
 * gotoTeamPage and logout call BizLayer's user module asynchronously, show a progress indicator,
 * and start the next activity from the callback. gotoPageByStatus instead routes at once from the
 * cached account. Callers pass the activity they navigate from, and several paths finish it.
 * showNotify posts a status-bar notification whose tap opens the home screen.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.kk.ui.components.ProgressHUD;
import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatDetailActivity;
import net.kk.yalta.activity.home.HomeActivity;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.myteam.NoTeamActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.activity.register.GetMoreActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.service.YaltaPushService;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.KKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UILayer {
	protected static final String tag = "UILayer";
	//single instance
	private static UILayer singleton = null;
	/**
	 * Returns the shared instance, creating it on first call; the private constructor leaves this
	 * as the only way to get one.
	 */
	public static UILayer getInstance() {
		if(singleton==null){
			synchronized (BizLayer.class) { 
				singleton = new UILayer();  
			}
		} 
		return singleton;
	}
	
	private UILayer() {}
	
	public void gotoTeamPage(final Activity fromActivity){
		
		// The HUD is dismissed in both callbacks, so it stays up until the team request answers
		// either way.
		final ProgressHUD progressHUD = HUDHelper.getInstance().showLoadingHUD(fromActivity);
		
		BizLayer.getInstance().getUserModule().getMyTeamInfo(fromActivity, new MyTeamInfoHandler(){

			@Override
			public void onGotMyTeamInfo(TeamEntity teamEntity, int type) {
				progressHUD.dismiss();
				
				switch(type){
				case '0':
					//没有加入战队，则提示加入
					Intent intent = new Intent(fromActivity, NoTeamActivity.class);
					// NO_HISTORY keeps the no-team page out of the back stack once the user leaves
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					fromActivity.startActivity(intent);
					break;
					
				case '1':
					//非队长，非成员，可申请加战队
					Intent intent1 = new Intent(fromActivity, TeamDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("teamId", teamEntity.getTeamId());
					bundle.putBoolean(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, true);
					intent1.putExtras(bundle);
					fromActivity.startActivity(intent1);
					break;
					
				case '2':
					//是队长或者成员，且没到战队解散时间
					String groupId = teamEntity.getChatGroupId();
					Intent intent2 = new Intent(fromActivity, ChatDetailActivity.class);
					intent2.putExtra("isTeamChat", true);
					intent2.putExtra("groupId", groupId);
					fromActivity.startActivity(intent2);
					break;
				}
				
			}

			@Override
			public void onGotDataFailed(YaltaError e) {
				progressHUD.dismiss();
				
			}
			
		});
	}
	
	/**
	 * Logs off on the server first; local state is cleared only after the server confirms.
	 */
	public void logout(final Activity fromActivity){
		//显示进度对话框
		final ProgressDialog pd = KKHelper.showProgreeDialog(fromActivity);
		
		//开始请求
		BizLayer.getInstance().getUserModule().logOff(fromActivity, new BaseHttpResponseHandler() {
			
			@Override
			public void onGotData(JSONObject jsonobject) throws JSONException {
				//关闭进度哦对话框
				pd.dismiss();
				Log.i("LGC", "注销成功");
				//请空BizLayer缓存的UserAccountEntity
				BizLayer.getInstance().getUserModule().logout();
				//关闭当前service然后启动登陆页面
				YaltaPushService.actionStop(fromActivity.getApplicationContext());
				//切到登陆页面
				Intent intent = new Intent(fromActivity, LoginActivity.class);
				// CLEAR_TOP removes activities above an existing LoginActivity in the task; the
				// caller is then finished so back cannot return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				fromActivity.startActivity(intent);
				//关闭当前页面
				fromActivity.finish();
				
			}
			
			@Override
			public void onGotDataFailed(YaltaError e) {
				// On failure nothing local is cleared, so the user stays logged in on the current
				// page.
				pd.dismiss();
				Log.i("LGC", "注销失败");
				
			}
		});
	}
	
	/**
	 * Posts through the application context, so no activity is needed; reusing a NOTIFICATION_ID
	 * replaces the earlier notification with that id.
	 */
	public void showNotify(String statusBarInfo, int NOTIFICATION_ID) {
		Notification notice = new Notification();
		notice.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除此通知
		notice.defaults = Notification.DEFAULT_ALL;
		notice.when = System.currentTimeMillis();
		notice.icon = R.drawable.icon; // 通知栏显示所用到的图片
		notice.tickerText = statusBarInfo; // 状态栏显示的通知文本提示
		notice.defaults = Notification.DEFAULT_SOUND; // 声音默认
		// SINGLE_TOP reuses HomeActivity if it is already on top instead of stacking another copy.
		Intent talkIntent = new Intent(ContextUtil.getInstance(), HomeActivity.class);
		talkIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notice.setLatestEventInfo(ContextUtil.getInstance(), "病了吗(医生版)", statusBarInfo, PendingIntent.getActivity(ContextUtil.getInstance(), 0, talkIntent, 0));
		NotificationManager noticeManager = (NotificationManager) ContextUtil.getInstance().getSystemService(Context.NOTIFICATION_SERVICE); // 获取通知管理器
		noticeManager.notify(NOTIFICATION_ID, notice);
	}

	public void gotoPageByStatus(Activity activity, boolean needCheckLogining) {
		UserAccountEntity account = BizLayer.getInstance().getUserModule().getCurrentAccount();
		
		//若用户已经登陆过或者需要检查，则如果当前状态是已通过，跳到主页，如果是没通过或者被禁用状态，进入补全信息界面
		if(account!=null&&(!needCheckLogining||(account.getStatus().intValue()==YaltaConstants.USER_STATUS_OK))){
			// Each listed status starts its page and finishes the caller; a status not listed
			// starts nothing and leaves the caller open.
			switch(account.getStatus()){
			case YaltaConstants.USER_STATUS_OK:
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			case YaltaConstants.USER_STATUS_CHECKING:
				Intent i = new Intent(activity, GetMoreActivity.class);
				i.putExtra("user_status", YaltaConstants.USER_STATUS_CHECKING);
				activity.startActivity(i);
				activity.finish();
				break;
			case YaltaConstants.USER_STATUS_NOT_THROUNGH:
				Intent i2 = new Intent(activity, GetMoreActivity.class);
				i2.putExtra("user_status", YaltaConstants.USER_STATUS_NOT_THROUNGH);
				activity.startActivity(i2);
				activity.finish();
				break;
			case YaltaConstants.USER_STATUS_UNCHECK:
				Intent i3 = new Intent(activity, GetMoreActivity.class);
				i3.putExtra("user_status", YaltaConstants.USER_STATUS_UNCHECK);
				activity.startActivity(i3);
				activity.finish();
				break;
			case YaltaConstants.USER_STATUS_FIRST:
				Intent i4 = new Intent(activity, GetMoreActivity.class);
				i4.putExtra("user_status", YaltaConstants.USER_STATUS_FIRST);
				activity.startActivity(i4);
				activity.finish();
				break;
			}
		}else{
			//切到登陆页面
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			//关闭当前页面
			activity.finish();
		}
	}
}

/*
 * Home screen that routes its buttons to other pages and keeps task-count badges current. In
 * onStart, and whenever a GroupNewMessage or CaseNewTask broadcast arrives while the screen is
 * resumed, loadData fetches the counts from getDoctorHome. The success callback fills the badges
 * and then calls getTeamInfo, which stores the team member list in ContextUtil. The team badge is
 * the server's team count plus the account's locally kept unread group-chat count. With no
 * signed-in account, loadData opens LoginActivity unless YaltaConstants.isExit is set; the back
 * key ends the process through BaseHelper.exitProcess.
 */
package net.kk.yalta.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.kk.utils.UpdateUtils;
import net.kk.yalta.R;
import net.kk.yalta.activity.UILayer;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.medicalcase.DocumentIndexActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.activity.rank.RankListActivity;
import net.kk.yalta.activity.setting.UserCenterActivity;
import net.kk.yalta.activity.task.TaskListActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.biz.rank.TeamMemberListHandler;
import net.kk.yalta.biz.user.HomeHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.utils.BaseHelper;

/**
 * 主界面.
 */
public class HomeActivity extends Activity implements View.OnClickListener
{
    private static final String tag = "HomeActivity";

    /**
     * Static reference to the current instance, set in onCreate and set back to null in onDestroy.
     */
    public static Activity mainAvtivity = null;

    /**
     * Entry buttons: each is bound in onCreate with this activity as its click listener and routed
     * by view id in onClick.
     */
    private LinearLayout homeBtnSearchTask;
    private RelativeLayout homeBtnMyTeam;
    private LinearLayout homeBtnPatientList;
    private LinearLayout homeBtnRankList;
    private RelativeLayout homeBtnCaseList;
    private RelativeLayout homeBtnTaskList;

    private ImageButton ibUserCenter;

    private ProgressDialog pd;

    private TextView tv_relate_task;
    private TextView tv_task_num;
    private TextView tv_search_task_other;// 其他任务
    private TextView tv_mytasknum;         // 我的任务数目
    private TextView tv_myteamtasknum;     // 团队任务数目

    private TextView tv_search_task_find;
    // 服务器返回的团队通知数目
    private int teamNotifyCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        mainAvtivity = this;
        Log.i("LGC","onCreate");

        // Each cast must match the widget type in activity_home, or findViewById's result throws
        // ClassCastException here.
        this.homeBtnSearchTask = (LinearLayout) this
                .findViewById(R.id.home_button_search_task);
        this.homeBtnSearchTask.setOnClickListener(this);

        this.homeBtnMyTeam = (RelativeLayout) this
                .findViewById(R.id.home_button_my_team);
        this.homeBtnMyTeam.setOnClickListener(this);

        this.homeBtnPatientList = (LinearLayout) this
                .findViewById(R.id.home_button_patient_list);
        this.homeBtnPatientList.setOnClickListener(this);
        this.homeBtnRankList = (LinearLayout) this
                .findViewById(R.id.home_button_rank_list);
        this.homeBtnRankList.setOnClickListener(this);

        this.homeBtnCaseList = (RelativeLayout) this
                .findViewById(R.id.home_button_my_case);
        this.homeBtnCaseList.setOnClickListener(this);

        this.homeBtnTaskList = (RelativeLayout) this
                .findViewById(R.id.home_button_my_task);
        this.homeBtnTaskList.setOnClickListener(this);

        this.ibUserCenter = (ImageButton) this
                .findViewById(R.id.ibUserCenter);
        this.ibUserCenter.setOnClickListener(this);

        // The badge views are bound here, before onStart runs loadData, because the home-data
        // callback writes to them.
        tv_search_task_other = (TextView) findViewById(R.id.home_tv_search_task_other);
        tv_relate_task = (TextView) findViewById(R.id.home_tv_relate_task);
        tv_search_task_find = (TextView) findViewById(R.id.home_tv_search_task_find);
        tv_task_num = (TextView) findViewById(R.id.home_tv_search_task_num);
        tv_mytasknum = (TextView) findViewById(R.id.home_tv_mytasknumber);
        tv_myteamtasknum = (TextView) findViewById(R.id.home_tv_myteamtasknumber);

        // Runs once per creation, not each time the screen returns to the front.
        UpdateUtils.checkNewVersion(HomeActivity.this,false);
        startBaiduPushService();
    }
    //启动百度 Push服务
    private void startBaiduPushService(){
        // The API key is looked up under the name api_key through Utils.getMetaValue.
        PushManager.startWork(this,
                0,
                Utils.getMetaValue(HomeActivity.this,"api_key"));
    }

    /**
     * Registration here is paired with unregistration in onPause, so broadcasts refresh the counts
     * only while the screen is in front. Keep the pair balanced: unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    protected void onResume(){
        super.onResume();
        // 注册团队消息接收广播
        IntentFilter intentFilter = new IntentFilter();
        // 有新的群消息
        intentFilter.addAction("android.intent.action.GroupNewMessage");
        // 新的病例任务
        intentFilter.addAction("android.intent.action.CaseNewTask");
        registerReceiver(mReceiver,intentFilter);
        //umeng统计
        MobclickAgent.onResume(this);
    }
    protected void onPause(){
        super.onPause();
        unregisterReceiver(mReceiver);
        MobclickAgent.onPause(this);
    }

    /**广播接收器*/
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        // Either action triggers the same full reload; the intent's extras are not read.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loadData();
        }
    };


    /**
     * Same two-step lookup as GetTeamInfoService: only a TYPE_TEAM_JOINED reply leads to the
     * member request, and both failure callbacks do nothing.
     */
    protected void getTeamInfo()
    {
        // 获取医生所在团队的信息
        BizLayer.getInstance()
                .getUserModule()
                .getMyTeamInfo(
                        this,
                        new MyTeamInfoHandler()
                        {

                            @Override
                            public void onGotMyTeamInfo(
                                    final TeamEntity teamEntity,int type)
                            {
                               switch (type){
                                   case YaltaConstants.TYPE_TEAM_JOINED:
                                       BizLayer.getInstance()
                                               .getRankModule()
                                               .getTeamMemberList(
                                                       teamEntity.getTeamId(),
                                                       HomeActivity.this,
                                                       new TeamMemberListHandler()
                                                       {
                                                           @Override
                                                           public void onGotUserList(
                                                                   List<UserEntity> mUserList,
                                                                   boolean connotConnectNet)
                                                           {
                                                               Log.i("HomeActivity","HOME list.siez()="+mUserList.size());
                                                               // Passes the member list to the same ContextUtil
                                                               // store the background service writes.
                                                               ContextUtil.getInstance().setDoctorTeam(
                                                                       mUserList);
                                                           }

                                                           @Override
                                                           public void onGotDataFailed(
                                                                   YaltaError error)
                                                           {
                                                           }
                                                       });
                               }
                            }

                            @Override
                            public void onGotDataFailed(YaltaError error)
                            {
                            }
                        });
    }

    /**
     * Back ends the whole process through BaseHelper.exitProcess instead of finishing this
     * activity. Every other key returns false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            BaseHelper.exitProcess(this);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static reference so it does not keep the destroyed activity reachable.
        mainAvtivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        Log.d(tag,"onClick");
        // Each case opens one screen; only the team case changes state before it navigates.
        switch (v.getId())
        {
            case R.id.ibUserCenter:
            {
                Intent intentUserCentor = new Intent(this,
                        UserCenterActivity.class);
                this.startActivity(intentUserCentor);
            }
            break;
            case R.id.home_button_search_task:
            {
                Intent intentTaskList = new Intent(this,
                        MedicalcaseActivity.class);
                this.startActivity(intentTaskList);
            }
            break;
            case R.id.home_button_my_case:
            {
                Intent intentMyCase = new Intent(this,
                        DocumentIndexActivity.class);
                this.startActivity(intentMyCase);
            }
            break;

            case R.id.home_button_my_task:
            {
                Intent intentTaskList = new Intent(this,
                        TaskListActivity.class);
                this.startActivity(intentTaskList);
            }
            break;

            case R.id.home_button_my_team:
            {
                // Both parts of the team badge are reset first, so updateTeamTaskCount computes 0
                // + 0 and hides the badge before the team page opens.
                teamNotifyCount=0;
                BizLayer.getInstance().getUserModule().getCurrentAccount()
                        .setUnreadGroupChatMessage(0);
                updateTeamTaskCount();
                UILayer.getInstance().gotoTeamPage(this);
            }
            break;

            case R.id.home_button_patient_list:
            {
                Intent intentPatientList = new Intent(this,
                        PatientListActivity.class);
                this.startActivity(intentPatientList);
            }
            break;

            case R.id.home_button_rank_list:
            {
                Intent intentPatientList = new Intent(this,
                        RankListActivity.class);
                this.startActivity(intentPatientList);
            }
            break;

            default:
            {
                // An assert only has an effect when assertions are enabled; otherwise an unknown
                // id does nothing.
                assert (false);
            }
        }
    }

    /**
     * Only logs. setIntent is not called, so getIntent still returns the intent that first started
     * the activity.
     */
    protected void onNewIntent(Intent intent){
        Log.i(tag,"onNewIntent()");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(tag,"onStart()");
        // Runs on each start, so the counts refresh when the user comes back from another page.
        loadData();
    }

    /**
     * Public so the broadcast receiver can trigger a refresh. The team-member request runs only
     * inside this request's success callback, so a failed home request also skips the team lookup.
     */
    public void loadData(){
        // 判断是否登录了
        if (BizLayer.getInstance().getUserModule().getCurrentAccount() != null)
        {// 登录了，

            BizLayer.getInstance()
                    .getUserModule()
                    .getDoctorHome(
                            this,
                            BizLayer.getInstance()
                                    .getUserModule()
                                    .getCurrentAccount()
                                    .getUser()
                                    .getUserId(),
                            new HomeHandler()
                            {

                                @Override
                                public void onGetSuccessData(String searchTaskNum,
                                        String relateTaskNum, String mytasknum, String myteamtasnum)
                                {
                                    try
                                    {
                                        // A value such as "4" gives 4. A null or non-numeric value
                                        // throws, and the empty catch keeps the previous count, so
                                        // the badge shows stale data rather than failing.
                                        teamNotifyCount = Integer
                                                .parseInt(myteamtasnum);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    // 搜索任务的数目
                                    tv_task_num.setText(searchTaskNum);

                                    // 我的任务数目
                                    tv_mytasknum.setText(mytasknum);

                                    // 隐藏空值
                                    if ("0".equals(mytasknum))
                                    {
                                        // Only the exact text "0" hides the badge; a value such as
                                        // "00" keeps it visible.
                                        tv_mytasknum.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        tv_mytasknum.setVisibility(View.VISIBLE);
                                    }

                                    // 团队任务数目
                                    updateTeamTaskCount();

                                    // 其它任务的数目
                                    if ("0".equals(relateTaskNum))
                                    {
                                        // Only "0" hides this view. Any other value sets the text
                                        // and makes the view visible again.
                                        tv_search_task_other
                                                .setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        // The count is shown with the suffix appended, so "2" is
                                        // displayed as "2其他任务".
                                        tv_search_task_other.setText(relateTaskNum
                                                + "其他任务");
                                        tv_search_task_other
                                                .setVisibility(View.VISIBLE);
                                    }

                                    // 获取团队信息
                                    getTeamInfo();
                                }

                                // On failure no view is touched, so the badges keep their earlier
                                // values.
                                @Override
                                public void onGotDataFailed(YaltaError error)
                                {
                                }
                            });

        }
        else
        {
            // When YaltaConstants.isExit is true no login page opens, and the screen is left
            // without fresh data.
            if (!YaltaConstants.isExit)
            {
                // 跳转到登录页面
                Log.i("LGC","没有登录");
                Intent intentLogin = new Intent(this, LoginActivity.class);
                this.startActivity(intentLogin);
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.i("LGC","onStop()");
        super.onStop();
    }

    /**
     * Called from the home-data callback and from the team button; it reads the current account
     * directly, so an account must be signed in. Example: server count 3 plus local unread 2 shows
     * "5"; 0 plus 0 hides the badge.
     */
    public void updateTeamTaskCount()
    {
        // 本地的
        int account = 0;
        // The unread count is an Integer that may be null, so it is checked before unboxing; a
        // null adds 0.
        if (BizLayer.getInstance().getUserModule().getCurrentAccount()
                .getUnreadGroupChatMessage() != null)
        {
            account = BizLayer.getInstance().getUserModule().getCurrentAccount()
                    .getUnreadGroupChatMessage();
        }
        Log.d(tag,"teamNotifyCount"+teamNotifyCount);
        Log.d(tag,"local count"+account);
        int tmpCount = teamNotifyCount + account;
        // The text is set even when the total is zero, because visibility alone decides whether it
        // shows.
        tv_myteamtasknum.setText(tmpCount + "");
        // 隐藏
        if (tmpCount <= 0)
        {
            // A negative total from the server is hidden the same way as zero.
            tv_myteamtasknum.setVisibility(View.GONE);
        }
        else
        {
            tv_myteamtasknum.setVisibility(View.VISIBLE);
        }
    }

}

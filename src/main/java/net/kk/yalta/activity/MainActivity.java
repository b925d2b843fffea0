/*
 * Main screen: a bottom radio group switches five tab fragments in one frame, and a startup
 * request checks the server for an upgrade. onCreate builds every fragment once and wires their
 * callbacks. initView then shows a first tab chosen by the application status and attaches the tab
 * listener. forcedUpdate queues the upgrade request; a positive reply opens a dialog whose button
 * hands the download address to a viewer. The back key must be pressed twice within 2000 ms to
 * exit.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ForcedUpdateBean;
import net.kk.yalta.fragment.AdvisoryFragment;
import net.kk.yalta.fragment.AdvisoryFragment.ChangeFragmentListener;
import net.kk.yalta.fragment.MyFragment;
import net.kk.yalta.fragment.MypatientFragment;
import net.kk.yalta.fragment.QuestionFragment;
import net.kk.yalta.fragment.QuestionFragment.QuestionListener;
import net.kk.yalta.fragment.SearchFragment;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.AlertDialog;

/**
 * 主页面  包含底部栏
 * 
 */
public class MainActivity extends FragmentActivity implements OnClickListener{
	private RadioGroup rg_home;

	private ImageView right_img;

	private ImageView iv_back;
	
	private TextView tv_title;
	
	/**
	 * Each tab fragment is created once in onCreate and reused; every tab switch replaces the
	 * frame's content with one of these same instances.
	 */
	private AdvisoryFragment advisoryFragment;

	private MypatientFragment mypatientFragment;

	private SearchFragment searchFragment;

	private MyFragment myFragment;
	private QuestionFragment questionFragment;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; read and reset only
	 * by onKeyDown.
	 */
	private long exitTime = 0;    //退出时间
	/**
	 * Only the question fragment is added under a tag, so it can be found through the fragment
	 * manager by this name.
	 */
	private final String QUESTION_FRAGMENT = "questionFragment";
	/**
	 * Its SSO handlers are looked up in onActivityResult to finish authorization started from this
	 * screen.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Created only when forcedUpdate finds a network, so it stays null otherwise; hence the null
	 * check in onDestroy.
	 */
	private RequestQueue mRequestQueue;  // 强制更新的队列

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatch threads, so the upgrade request is no longer
		// processed after the activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
		// Pairs with addActivity in onCreate, removing this screen from the application's activity
		// list.
		BaseApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//开启百度推送服务
		PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
		
		advisoryFragment = new AdvisoryFragment();
		// The index argument is ignored; checking rb_3 fires the tab listener, which swaps in the
		// question fragment and its title.
		advisoryFragment.setListener(new ChangeFragmentListener() {
			@Override
			public void change(int index) {
				rg_home.check(R.id.rb_3);
			}
		});
		mypatientFragment = new MypatientFragment();
		
		questionFragment = new QuestionFragment();
		questionFragment .setListener(new QuestionListener() {
			@Override
			public void gotoPersonCenterInfo() {
				Intent intent = new Intent(MainActivity.this,PerfectBaseInfoActivity.class);
				intent.putExtra("TAG", "RequestingNetwork");
				startActivity(intent);
				
			}
		});
		
		searchFragment = new SearchFragment();
		myFragment = new MyFragment();
		
		// Must run after the fragments exist, because it commits one of them and its tab listener
		// refers to all five.
		initView();
		BaseApplication.getInstance().addActivity(this);
		
		// 如果有新版本，强制更新
		forcedUpdate();
	}

	private void forcedUpdate() {
		// 判断网络
		int APNType = CheckNetUtils.getAPNType(this);
		// A value of -1 from the network check means no connection; only a toast is shown, and no
		// request or queue is created.
		if (APNType == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		} else {
			// 传递渠道id
			int channelId = Util.getMetaValue(this, "UMENG_CHANNEL");
			mRequestQueue = Volley.newRequestQueue(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "base.upgrade");
			params.put("apptag", channelId+"");
			Util.logErro("kktest", channelId+"...............");
			params.put("eventtag", "1");
			// putAll runs last, so a default parameter with the same key as action, apptag or
			// eventtag overwrites that value.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = UrlBuilder.getInstance().makeRequest(params);
			// The two listeners returned below receive the parsed reply or any request failure on
			// the main thread.
			GsonRequest<ForcedUpdateBean> example = new GsonRequest<ForcedUpdateBean>(url, ForcedUpdateBean.class,null, UpDataListener(), DataErrorListener());
			
			Util.logErro("kktest", url);
			mRequestQueue.add(example);
		}
	}

	private Response.Listener<ForcedUpdateBean> UpDataListener() {
		return new Response.Listener<ForcedUpdateBean>() {
			@Override
			public void onResponse(ForcedUpdateBean response) {
				Util.logErro("kktest", "强制更新接口");
				Util.logErro("kktest", response.toString());
				boolean isupgrade2 = response.data.isupgrade;
				// The dialog appears only when the server flags an upgrade; its url is parsed into
				// the Uri that the update button opens.
				if (isupgrade2) {
					Uri parse = Uri.parse(response.data.url);
					showDialog(parse);
				}
			}

		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure, whether a timeout or a server or parse error, shows the same
				// network failure message.
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);

		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setVisibility(View.VISIBLE);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		
		// status 1 opens on the consultation tab with the scan icon shown; any other value opens
		// on the personal center tab with it hidden.
		int status = BaseApplication.getInstance().status;
		rg_home = (RadioGroup) findViewById(R.id.rg_home);
		
		if (status == 1) {
			FragmentTransaction beginTransaction2 = getSupportFragmentManager().beginTransaction();
			beginTransaction2.replace(R.id.fl_layout, advisoryFragment);
			beginTransaction2.commit(); //提交视图
			tv_title.setText("我的咨询交流");
			((RadioButton)rg_home.findViewById(R.id.rb_1)).setChecked(true);
		}else{ 
			FragmentTransaction beginTransaction2 = getSupportFragmentManager().beginTransaction();
			beginTransaction2.replace(R.id.fl_layout, myFragment);
			beginTransaction2.commit();
			tv_title.setText("个人中心");
			right_img.setVisibility(View.GONE);
			((RadioButton)rg_home.findViewById(R.id.rb_5)).setChecked(true);
		}

		// Each case swaps the frame content, sets the title and shows the scan icon only on rb_1;
		// an unknown id changes nothing.
		rg_home.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_1:
					FragmentTransaction beginTransaction2 = getSupportFragmentManager().beginTransaction();
					beginTransaction2.replace(R.id.fl_layout, advisoryFragment);
					beginTransaction2.commit(); //提交视图
					tv_title.setText("我的咨询交流");
					right_img.setVisibility(View.VISIBLE);
					break;

				case R.id.rb_2:					
					FragmentTransaction beginTransaction3 = getSupportFragmentManager().beginTransaction();
					beginTransaction3.replace(R.id.fl_layout, mypatientFragment);
					beginTransaction3.commit();
					tv_title.setText("我的患者");
					right_img.setVisibility(View.GONE);
					break;
				
				case R.id.rb_3:					
					FragmentTransaction beginTransaction6 = getSupportFragmentManager().beginTransaction();
					// Only this replace passes QUESTION_FRAGMENT as its tag.
					beginTransaction6.replace(R.id.fl_layout, questionFragment,QUESTION_FRAGMENT);
					beginTransaction6.commit();
					tv_title.setText("可接问题");
					right_img.setVisibility(View.GONE);
					break;
					
				case R.id.rb_4:
					FragmentTransaction beginTransaction4 = getSupportFragmentManager().beginTransaction();
					beginTransaction4.replace(R.id.fl_layout, searchFragment);
					beginTransaction4.commit();
					tv_title.setText("探索");
					right_img.setVisibility(View.GONE);
					break;
			
				case R.id.rb_5:					
					FragmentTransaction beginTransaction5 = getSupportFragmentManager().beginTransaction();
					beginTransaction5.replace(R.id.fl_layout, myFragment);
					beginTransaction5.commit();
					tv_title.setText("个人中心");
					right_img.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		});
		
		// The scan icon is visible only on the consultation tab, so this screen can be opened from
		// there alone.
		right_img.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), CaptureActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			
			break;

		default:
			break;
		}
	}

	/**
	 * 
   * @Title: showDialog 
   * @Description: 弹出更新提示框 
	 */
	private void showDialog(final Uri uri) {
		// The dialog can be cancelled and its negative handler is empty, so the user can turn the
		// update down.
		new AlertDialog(this).builder().setTitle("更新版本")
				.setMsg("有最新版本，请更新。").setCancelable(true)
				.setPositiveButton("更新", new OnClickListener() {
					@Override
					public void onClick(View v) {
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                startActivity(intent);  //用浏览器打开更新地址
					}
				}).setNegativeButton("不更新", new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				}).show();
	}
	
	
	//SSO授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	// Only request codes that match a registered SSO handler are forwarded; other results are left
	// to the superclass call.
	UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	   if(ssoHandler != null){
		  ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	   }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Only ACTION_DOWN is consumed here; other actions and keys go to the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a press at 10000 ms records 10000; a press at 11500 gives 1500, so the
				// app exits; a press at 12500 would give 2500, showing the hint again and
				// resetting the time.
				if((System.currentTimeMillis() - exitTime) > 2000){  //System.currentTimeMillis()无论何时调用，肯定大于2000  
				    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
				    exitTime = System.currentTimeMillis();   
				}else {
					BaseApplication.getInstance().exit();
				}
				// The first press is consumed even when only the hint is shown, so the default
				// back handling never closes the screen.
				b = true;
			} else {
				b = super.onKeyDown(keyCode, event);
			}
			
			break;
		default:
			b = super.onKeyDown(keyCode, event);
	}
		return b;

	}

}

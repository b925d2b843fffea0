/*
 * Settings screen that shows the app version and the phone number passed in by the launching
 * intent, and opens or closes three sections. It also launches other screens and signs the user
 * out. Logout runs through shared state: quitLogin queues a sign-out request on mRequestQueue and
 * stores a progress dialog in dialog. One of the two listeners then closes that dialog; on success
 * it clears the in-memory and stored login state and switches to the login screen. onDestroy
 * closes the same dialog and stops the queue, so requests and dialogs do not outlive the activity.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_code,tv_phone,tv_logout;
	private LinearLayout ll_aboutkk,ll_settingaccount,ll_layout,ll_settingservice;
	private ScrollView sc_view;
	private RelativeLayout rl_feedback, rl_account, rl_aboutkk, rl_history, rl_mybank, rl_score, 
	rl_service, rl_systemnotify, rl_privacypolicy,rl_termsofservice;
	/**
	 * Each flag tracks whether its section is currently VISIBLE; all start false, so the first
	 * click on a header shows its section and the next hides it.
	 */
	private boolean isAboutKKShow = false;
	private boolean isAccountSettingShow = false;
	private boolean isServiceSettingShow = false;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	/**
	 * Assigned only inside the logout success listener; null until a sign-out succeeds.
	 */
	public SharedPreferences mSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; phone is read before initView because initView copies it into tv_phone.
		phone = getIntent().getExtras().getString("phone");
		initView();
		// Queue used by quitLogin; it is stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
		// Registered in the application's activity list here and removed again in onDestroy.
		BaseApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a sign-out progress dialog that may still be showing if the activity ends before
		// a response arrives.
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Set once in onCreate from the intent extra and only displayed afterwards.
	 */
	private String phone ;

	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		// Forces the container to a fixed 10000-pixel height instead of a measured one;
		// LayoutParams heights are in pixels.
		ll_layout.getLayoutParams().height = 10000;
		sc_view= (ScrollView)findViewById(R.id.sc_view);
		rl_systemnotify = (RelativeLayout) findViewById(R.id.rl_systemnotify);
		rl_termsofservice = (RelativeLayout) findViewById(R.id.rl_termsofservice);
		rl_termsofservice.setOnClickListener(this);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_code.setText(getVersion());
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(phone);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		/**
		 * service layout
		 */
		ll_settingservice = (LinearLayout) findViewById(R.id.ll_settingservice);
		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		rl_service.setOnClickListener(this);
		rl_score = (RelativeLayout) findViewById(R.id.rl_score);
		rl_score.setOnClickListener(this);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		/**
		 * account layout
		 */
		ll_settingaccount = (LinearLayout) findViewById(R.id.ll_settingaccount);
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_account.setOnClickListener(this);

	
		/**
		 * about kk layout
		 */
		ll_aboutkk = (LinearLayout) findViewById(R.id.ll_aboutkk);
		rl_aboutkk = (RelativeLayout) findViewById(R.id.rl_aboutkk);
		rl_aboutkk.setOnClickListener(this);
	
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		rl_history.setOnClickListener(this);
		
		rl_mybank = (RelativeLayout) findViewById(R.id.rl_mybank);
		rl_mybank.setOnClickListener(this);

		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(this);
		
		rl_privacypolicy = (RelativeLayout) findViewById(R.id.rl_privacypolicy);
		rl_privacypolicy.setOnClickListener(this);
	}
	/**
	 * Reads versionName from this app's own PackageInfo; any exception is logged and "1.0" is
	 * returned instead.
	 */
	public String getVersion() {
		String versionName = null;
	    try {  
	        // ---get the package info---  
	        PackageManager pm = getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  
	        versionName = pi.versionName;  
	    } catch (Exception e) {  
	        e.printStackTrace();
	        versionName = "1.0";
	    } 
	    return versionName;  
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the clicked view's id; only views registered in initView reach here.
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rl_service:
			if (isServiceSettingShow) {
				ll_settingservice.setVisibility(View.GONE);
				isServiceSettingShow = false;
			} else {
				ll_settingservice.setVisibility(View.VISIBLE);
				isServiceSettingShow = true;
			}
			break;
		case R.id.rl_mybank:
			intent =new Intent(SettingActivity.this,MyAcountActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_history:
			// History opens only when the application status is exactly 1; any other value shows a
			// dialog instead.
			if(BaseApplication.getInstance().getStatus()!=1){
				Util.showNoAccpetDialog(SettingActivity.this);
			}else{
				intent =new Intent(SettingActivity.this,HistoryTransaction.class);
				startActivity(intent);
			}
			break;
			
		case R.id.rl_account:
			if (isAccountSettingShow) {
				ll_settingaccount.setVisibility(View.GONE);
				isAccountSettingShow = false;
			} else {
				ll_settingaccount.setVisibility(View.VISIBLE);
				isAccountSettingShow = true;
			}
			break;
			
		case R.id.rl_aboutkk:
			if (isAboutKKShow) {
				// Moves the scroll view back near the top before and after hiding the section;
				// scrollTo(1,1) followed by scrollBy(1,1) requests an offset of about 2 pixels,
				// which the ScrollView may clamp.
				sc_view.scrollTo(1, 1);
				sc_view.scrollBy(1,1);
				ll_aboutkk.setVisibility(View.GONE);
				sc_view.scrollTo(1, 1);
				sc_view.scrollBy(1,1);
				isAboutKKShow = false;
			} else {
				ll_aboutkk.setVisibility(View.VISIBLE);
				isAboutKKShow = true;
			}
			break;
		case R.id.rl_score: {
			try {
				// Opens this package's store page; FLAG_ACTIVITY_NEW_TASK starts it in its own
				// task, and if no app handles the market URI, the catch below shows a toast.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent i1 = new Intent(Intent.ACTION_VIEW, uri);  
				i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(i1);  
			
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "无法启动应用市场！！ ！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.rl_termsofservice:
			intent =new Intent(SettingActivity.this,TermsOfServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_privacypolicy:
			intent =new Intent(SettingActivity.this,PrivacypolicyActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			intent =new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_logout:
			quitLogin();
			break;
		default:
			break;
		}
	}
	public void quitLogin() {
		Map<String,String> paramsMap =new HashMap<String, String>();
		paramsMap.put("action", "base.signout");
		try {
			// Requires a logged-in user, because getUserInfoBean() is dereferenced. If UTF-8
			// encoding failed, the error is only logged and the request is sent without an
			// accesstoken.
			paramsMap.put("accesstoken", URLEncoder.encode(BaseApplication.getInstance().getUserInfoBean().accesstoken, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UrlBuilder turns the action and token map into the request URL.
		String url = UrlBuilder.getInstance().makeRequest(paramsMap);
		GsonRequest<BaseItem> gsonRequest = new GsonRequest<BaseItem>(url, BaseItem.class, null, gologinListener(), DataErrorListener());
		mRequestQueue.add(gsonRequest);
		// Shown after the request is queued; the reference is kept so either listener or onDestroy
		// can close it, and a second click replaces it.
		dialog = ProgressDialogUtils.showDialog(this, "正在退出登录...", true);
	}
	
	private Response.Listener<BaseItem> gologinListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				// The server's msg is shown for every response code, not only on success.
				Toast.makeText(SettingActivity.this, response.msg, Toast.LENGTH_LONG).show();
				// Code 1 means signed out and code 4 shows the go-to-login dialog; any other code
				// only shows the toast.
				if(response.code == 1){
					BaseApplication.getInstance().userInfoBean =null;
					BaseApplication.getInstance().loginState=0;
					mSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					
					String logininfo = mSharedPreferences.getString("logininfo","");
					String user_json = "";
					// With nothing stored, user_json stays "" and an empty string is written back.
					// Otherwise the stored bean is parsed, only loginState is set to 0, and the
					// rest is serialized unchanged.
					if(!"".equals(logininfo)){
						UserInfoBean bean = new Gson().fromJson(logininfo, UserInfoBean.class);
						bean.loginState = 0;
						user_json = new Gson().toJson(bean);
					}
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					// commit() writes synchronously, so the update is stored before the login
					// screen starts and this one finishes.
					editor.commit();
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					SettingActivity.this.startActivity(intent);
					SettingActivity.this.finish();
				}else if(response.code == 4){
					Util.showGoLoginDialog(SettingActivity.this);
					
				}
			}
		};
	}

	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure leaves the login state untouched; it only shows the failure
				// message and closes the progress dialog.
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

}

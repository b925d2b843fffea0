/*
 * Requests a validation code for the phone number passed in the launching intent, checks the code
 * the user types, and then continues either to password reset or to account registration. onCreate
 * reads the extras ("fromtype", "mobile", and "password" when registering), binds the views and
 * requests a code at once. Each successful request disables the resend button and starts a
 * 60-second countdown; the countdown re-enables the button when it ends or when the activity
 * stops. The typed code is compared with a value that this class only reads from the
 * "registermoblie" shared preferences, and the OK button is enabled only while exactly four
 * characters are entered.
 */
package net.kk.yalta.activity.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.setting.ChangePasswordActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.GetPwdHandler;
import net.kk.yalta.biz.user.RegisterDoctorAccountHandler;
import net.kk.yalta.biz.user.RegisterDoctorPhoneNumberHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.KKHelper;

public class SendAndCheckValidationCodeActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private EditText etCaptcha;
	private Button btnAgain;
	private Button btnBack;
	private Button btnOk;

	private ProgressDialog progressDialog = null;
	/**
	 * Set only by the password-reset success callback; the reset branch of registerDoctorAccount
	 * refuses to continue while it is null or empty.
	 */
	private String mUserId;
	private TextView tv_sendphonenumber;
	private String phonenumber;
	private String password;

	private TextView tv_title;
	/**
	 * Chooses the branch in both getCaptcha and registerDoctorAccount; it is 0 when the "fromtype"
	 * extra is absent.
	 */
	private int type;

	private CountDownTimer time;

	/**
	 * getInfo must run before setupView, because setupView shows phonenumber. getCaptcha runs
	 * last, because its success callbacks use btnAgain and time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_result);
		getInfo();
		setupView();
		addListener();
		getCaptcha();
	}

	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		progressDialog = KKHelper.showProgreeDialog(this);
		switch (type) {
		case YaltaConstants.FROM_GETPWD:
			BizLayer.getInstance().getUserModule().getPwdFromPhone(phonenumber, this, new GetPwdHandler(){

				@Override
				public void getPWDSuccess(String userId) {
					progressDialog.dismiss();
					mUserId = userId;
					btnAgain.setEnabled(false);
					time.start();
				}

				@Override
				public void onGotDataFailed(YaltaError error) {
					progressDialog.dismiss();
				}});
			break;
		case YaltaConstants.FROM_REGISTER:
			BizLayer.getInstance().getUserModule().registerDoctorpPhonenumber(phonenumber, this, new RegisterDoctorPhoneNumberHandler(){

				@Override
				public void onGotDataFailed(YaltaError error) {
					progressDialog.dismiss();
				} 
				
				@Override
				public void registerSuccess() {
					progressDialog.dismiss();
					btnAgain.setEnabled(false);
					time.start();
				}
			});
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getInfo() {
		type = getIntent().getIntExtra("fromtype", 0);
		if (type == YaltaConstants.FROM_REGISTER) {
			// Only the registration branch of registerDoctorAccount sends a password, so it is
			// read only in that case.
			password = getIntent().getStringExtra("password");
		}

		phonenumber = getIntent().getStringExtra("mobile");

		// 60 000 ms in total with 1 000 ms ticks, so the button counts down about once per second
		// for a minute.
		time = new TimeCount(60*1000, 1000);
	}

	private void addListener() {
		btnAgain.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		etCaptcha.addTextChangedListener(this);
	}

	private void setupView() {
		etCaptcha = (EditText) findViewById(R.id.etCaptcha);
		btnAgain = (Button) findViewById(R.id.btnsendagain);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		tv_sendphonenumber = (TextView) findViewById(R.id.tv_sendphonenumber);
		tv_sendphonenumber.setText(phonenumber);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnsendagain:
			getCaptcha();
			break;
		case R.id.btn_ok:
			// Trimming rejects input made only of spaces. The comparison below uses the untrimmed
			// text.
			if ((etCaptcha.getText() != null)
					&& ("".equals(etCaptcha.getText().toString().trim()))) {
				KKHelper.showToast("验证码不能为空");
				return;
			}
			if (checkCapchaNumber(etCaptcha.getText().toString())){
				registerDoctorAccount();
			} else {
				KKHelper.showToast("验证码不对请重新输入");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The stored value defaults to "", and an empty stored value is rejected before comparing. The
	 * match is exact: with "1234" stored, the input "1234 " fails.
	 */
	private boolean checkCapchaNumber(String input) {
		SharedPreferences sharedPreferences = getSharedPreferences("registermoblie", Context.MODE_PRIVATE);
		String capcha = sharedPreferences.getString("capcha", "");
		return !"".equals(capcha) && input.equals(capcha);
	}

	/**
	 * 注册医生账号
	 */
	private void registerDoctorAccount() {
		// Reuses the dialog created by getCaptcha when there is one.
		if (progressDialog != null) {
			progressDialog.show();
		}else {
			progressDialog = KKHelper.showProgreeDialog(this);
		}
		switch (type) {
		case YaltaConstants.FROM_GETPWD:
			// No request is made here, so the dialog is closed at once. The user id must come from
			// an earlier successful getPwdFromPhone.
			progressDialog.dismiss();
			if (mUserId!=null&&!"".equals(mUserId)) {
				Intent i = new  Intent(this, ChangePasswordActivity.class);
				i.putExtra("userid", mUserId);
				startActivity(i);
				finish();
			}else {
				KKHelper.showToast("获取密码失败");
			}
			break;
		case YaltaConstants.FROM_REGISTER:
			BizLayer.getInstance().getUserModule().registerDoctorAccount(phonenumber, password,null, 
					this, new RegisterDoctorAccountHandler(){

						@Override
						public void  registerSuccess() {
							progressDialog.dismiss();
							KKHelper.showToast("注册成功");
							finishRegisterResult();
						} 
						
						@Override
						public void onGotDataFailed(YaltaError error) {
							progressDialog.dismiss();
						}});
			break;
		}
	}

	/**
	 * Finishing removes this screen from the back stack after registration succeeds.
	 */
	protected void finishRegisterResult() {
			Intent i = new Intent(this, GetMoreActivity.class);
			i.putExtra("account", phonenumber);
			i.putExtra("user_status", 4);
			startActivity(i);
			finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any other length, including 0 or 5, disables OK.
		if (s.length() == 4) {
			btnOk.setEnabled(true);
		} else {
			btnOk.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		// Cancelling here and restoring the button means resend is available again when the user
		// returns.
		super.onStop();
		time.cancel();
		btnAgain.setText("重新发送");
		btnAgain.setEnabled(true);
	}
	
	 /**
	  * Each tick shows the remaining whole seconds; for example, 42 500 ms left gives "42秒后重新获取".
	  * onFinish restores the resend label.
	  */
	 private class TimeCount extends CountDownTimer {     
	        public TimeCount(long millisInFuture, long countDownInterval) {     
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	        }     
	    @Override     
	        public void onFinish() {//计时完毕时触发              
	    		btnAgain.setText("重新发送");    
	            btnAgain.setEnabled(true);     
	        }     
	    @Override     
	        public void onTick(long millisUntilFinished){//计时过程显示     
	    		btnAgain.setText(millisUntilFinished /1000+"秒后重新获取" );    
	        }     
	}   
	
}

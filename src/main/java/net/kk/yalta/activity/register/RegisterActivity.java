/*
 * Runs phone registration in three steps. onClick checks the number and a 6 to 16 character
 * password, then goToRegist asks the server for a code and starts RegisterValidateMobileActivity
 * for a result. onActivityResult sends the registration with the code that screen returns, and a
 * successful registration opens LoginActivity filled in with the account. mobile and password are
 * stored when Next passes the checks and reused after the round trip, so they must be set before
 * goToRegist runs.
 */
package net.kk.yalta.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.RegisterDoctorAccountHandler;
import net.kk.yalta.biz.user.RegisterDoctorPhoneNumberHandler;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.utils.CheckUtil;
import net.kk.yalta.utils.KKHelper;

/**
 * 手机号注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static int REQUEST_CODE_VALIDATE_MOBILE = 0;

	public static String EXTRA_KEY_VALIDATE_PASSED = "isValidatePassed";
	public static String EXTRA_KEY_VALIDATE_CODE = "validateCode";

	private EditText etRegistPhoto,etPassword;
	private Button btnNext;
	private String mobile, password, validateCode;
	private ProgressDialog progressDialog;
	/**
	 * Length of the password box, refreshed by the watcher after every edit and checked by onClick
	 * instead of reading the text again.
	 */
	private int textCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_phone);
		bindBackButton();
		btnNext = (Button) findViewById(R.id.btn_next);
		etRegistPhoto = (EditText) findViewById(R.id.etregist_phone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// s is the whole text after the change, so its length is the current password
				// length, e.g. 6 after typing abc123.
				textCount = s.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_next: {
			if(etRegistPhoto.getText()!=null&&"".equals(etRegistPhoto.getText().toString())){
				KKHelper.showToast("手机号码不能为空");
				break;
			}
			// isMobileNO decides the accepted format; the empty case is caught first so it gets
			// its own message.
			if(!CheckUtil.isMobileNO(etRegistPhoto.getText().toString())){
				KKHelper.showToast("请输入正确手机号");
				break;
			}
			if(etPassword.getText()!=null&&"".equals(etPassword.getText().toString())){
				KKHelper.showToast("密码不能为空");
				break;
			}
			
			// Bounds are inclusive: lengths 6 and 16 pass, while 5 or 17 show the length hint.
			if(textCount<6 || textCount>16){
				Log.i("LGC", "textCount="+textCount);
				KKHelper.showToast("密码长度为6-16位"); 
				break;
			}else{
				mobile = etRegistPhoto.getText().toString();
				password = etPassword.getText().toString();
				goToRegist();
			}
			break;
		}
		}
	}

	// 获取注册验证码
	private void goToRegist() {
		progressDialog = KKHelper.showProgreeDialog(this);
		// Success here opens the code screen for a result instead of registering; on failure the
		// dialog is closed, the handler's message is shown and the user stays here to retry.
		BizLayer.getInstance()
				.getUserModule()
				.getRegisterCodeNew(
						mobile,
						this,
						new RegisterDoctorPhoneNumberHandler() {

							@Override
							public void onGotDataFailed(YaltaError error) {
								progressDialog.dismiss();
								KKHelper.showToast(getMsg());
							}

							@Override
							public void registerSuccess() {
								progressDialog.dismiss();
								Intent intent = new Intent(
										RegisterActivity.this,
										RegisterValidateMobileActivity.class);
								intent.putExtra(
										RegisterValidateMobileActivity.EXTRA_KEY_MOBILE,
										mobile);
								startActivityForResult(intent,
										REQUEST_CODE_VALIDATE_MOBILE);
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The OK code is 0, the same value as RESULT_CANCELED, so a back press also matches it;
		// data != null is what excludes that case, since a cancelled screen returns no intent, and
		// a missing flag counts as not passed.
		if (requestCode == REQUEST_CODE_VALIDATE_MOBILE
				&& resultCode == RegisterValidateMobileActivity.RESULT_CODE_VALIDATE_MOBILE_OK
				&& data != null) {
			Boolean isValidatePassed = data.getBooleanExtra(
					EXTRA_KEY_VALIDATE_PASSED, false);
			validateCode = data.getStringExtra(EXTRA_KEY_VALIDATE_CODE);
			if (isValidatePassed) {
				sendRegisterRequest(mobile, password, validateCode);
			}
		}
	}

	// 发送注册请求
	public void sendRegisterRequest(final String account,
			final String password, String validateCode) {
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance()
				.getUserModule()
				.registerDoctorAccount(account, password, validateCode, this,
						new RegisterDoctorAccountHandler() {

							public void onSuccess(UserAccountEntity userAccount) {

							}

							@Override
							public void onGotDataFailed(YaltaError error) {
								progressDialog.dismiss();
								Toast.makeText(RegisterActivity.this, "注册失败!",
										100).show();
							}

							@Override
							public void registerSuccess() {
								progressDialog.dismiss();
								Toast.makeText(RegisterActivity.this, "注册成功",
										100).show();

								// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the
								// task, closing the screens above it, and delivers the account and
								// password to it as extras.
								Intent it = new Intent(RegisterActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.putExtra("mobile", account);
								it.putExtra("password", password);
								startActivity(it);

								RegisterActivity.this.finish();

							}
						});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

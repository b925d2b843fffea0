/*
 * Checks the typed mobile number and password, then sends them to the user module's login. On
 * success it starts the app's services and lets UILayer choose the next page. Extras fill the form
 * at creation and again on each new intent. Umeng analytics is told of every resume and pause.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.UILayer;
import net.kk.yalta.activity.register.RegisterActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.LoginHandler;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.utils.KKHelper;

/**
 * 旧版登录页面: 手机号和密码登录, 也是注册和找回密码的入口.
 * 注册和设置新密码后带着 mobile/password 回到这里.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etMobile, etPassword;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_login);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		fillAccount(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fillAccount(intent);
	}

	/**
	 * The form is filled only when "mobile" is present, and "password" is read in the same step. A
	 * caller that sends a number therefore overwrites the password field as well.
	 */
	private void fillAccount(Intent intent) {
		if (intent.hasExtra("mobile")) {
			etMobile.setText(intent.getStringExtra("mobile"));
			etPassword.setText(intent.getStringExtra("password"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: {
			// The number is trimmed but the password is not, so "  abc  " is sent as "abc" for the
			// mobile field, while spaces in a password are sent as typed.
			String mobile = etMobile.getText().toString().trim();
			String password = etPassword.getText().toString();
			if ("".equals(mobile)) {
				KKHelper.showToast("手机号码不能为空");
				// break leaves the switch, so an empty field shows only its toast and no login
				// request is sent.
				break;
			}
			if ("".equals(password)) {
				KKHelper.showToast("密码不能为空");
				break;
			}
			login(mobile, password);
			break;
		}
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget_password: {
			Intent intent = new Intent(this, FindPasswordActivity.class);
			// The trimmed number, which may be empty, prefills the find-password screen.
			intent.putExtra(FindPasswordActivity.EXTRA_KEY_PHONE, etMobile.getText().toString().trim());
			startActivity(intent);
			break;
		}
		}
	}

	private void login(String mobile, String password) {
		// Both callbacks below dismiss this dialog before doing anything else.
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getUserModule().login(mobile, password, this, new LoginHandler() {

			@Override
			public void onLoginSuccess(UserAccountEntity userAccount) {
				progressDialog.dismiss();
				// 登录后才有帐号: 启动推送和聊天服务, 如同应用启动时
				BizLayer.getInstance().becomeActive();
				UILayer.getInstance().gotoPageByStatus(LoginActivity.this, false);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				progressDialog.dismiss();
				KKHelper.showToast(getMsg());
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

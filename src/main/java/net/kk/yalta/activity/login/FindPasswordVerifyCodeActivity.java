/*
 * Middle step of password recovery. On opening it requests a verify code for the "mobile" extra,
 * and on a successful send it stores the returned user id and starts a 60-second countdown that
 * locks the resend button. The OK button enables only at exactly four characters. It then has the
 * server check the code, and on success it forwards the user id, phone number and code to
 * FindPasswordSetNewPasswordActivity and closes. onStop cancels the countdown and re-enables
 * resending.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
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
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.FindPasswordSendVerifyCodeHandler;
import net.kk.yalta.biz.user.VerfyCodeType;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

public class FindPasswordVerifyCodeActivity extends BaseActivity implements
		View.OnClickListener,TextWatcher {

	// 验证码界面中的验证码输入框
	private EditText etCaptcha;
	private Button btnAgain;

	private String phonenumber;

	private ProgressDialog progressDialog = null;
	/**
	 * Set only by a successful send callback. It stays null if no send has succeeded before the
	 * code is checked.
	 */
	private String mUserId;

	private String password;
	private TextView tv_sendphonenumber;
	private CountDownTimer time;

	private Button btnOk;

	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_verify_code);
		bindBackButton();
		// Must precede setupView, which displays phonenumber, and must precede getCaptcha, which
		// needs both phonenumber and the timer created here.
		getInfo();
		setupView();
		addListener();
		// Starts disabled because the field is empty; onTextChanged takes over from here.
		btnOk.setEnabled(false);
		btnAgain.setText("再次发送");
		getCaptcha();
	}

	private void getCaptcha() {
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance()
				.getUserModule()
				.sendVerifyCodeForResetPassword(phonenumber
						, this, new FindPasswordSendVerifyCodeHandler() {
							
							@Override
							public void sendVerifyCode(String userId) {
								progressDialog.dismiss();
								mUserId = userId;
								btnAgain.setEnabled(false);
								// The countdown starts only after a successful send. On the
								// failure path below, the resend button is left as it was, so the
								// user can retry at once.
								time.start();
							}
							
							@Override
							public void onGotDataFailed(YaltaError error) {
								progressDialog.dismiss();
							}
						});
	}

	private void getInfo() {
		phonenumber = getIntent().getStringExtra("mobile");
		// Total 60000 ms with a tick every 1000 ms. Example: 42500 ms remaining shows 42 seconds
		// on the button.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void addListener() {
		btnAgain.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		etCaptcha.addTextChangedListener(this);
	}

	private void setupView() {
		etCaptcha = (EditText) findViewById(R.id.etCaptcha);
		btnAgain = (Button) findViewById(R.id.btnsendagain);
		btnOk = (Button) findViewById(R.id.btn_ok);
		tv_sendphonenumber = (TextView) findViewById(R.id.tv_sendphonenumber);
		tv_sendphonenumber.setText(phonenumber);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnsendagain:// 再次发送验证码
			getCaptcha();
			break;
		case R.id.btn_ok:
			checkVerifyCodeAndGotoResetPasswordPage();
			break;
		default:
			break;
		}
	}

	// 验证验证码是否可用
	private void checkVerifyCodeAndGotoResetPasswordPage() {
		// The trimmed text is what gets checked, so input made only of spaces counts as empty.
		if (etCaptcha.getText()!=null&&"".equals(etCaptcha.getText().toString().trim())) {
			KKHelper.showToast("验证码不能为空");
		} else {
			progressDialog = KKHelper.showProgreeDialog(this);
			BizLayer.getInstance()
				.getUserModule()
				.checkVerifyCodeIsValid(phonenumber,  etCaptcha.getText().toString().trim(),
						VerfyCodeType.VERIFY_CODE_TYPE_RESET_PASSWORD,this, new SimpleHttpResponseHandler() {
							
							@Override
							public void onSuccess() {
								progressDialog.dismiss();
								
								KKHelper.showToast("验证码输入成功");
								Intent i = new Intent(
										FindPasswordVerifyCodeActivity.this,
										FindPasswordSetNewPasswordActivity.class);
								i.putExtra("userid", mUserId);
								i.putExtra(FindPasswordSetNewPasswordActivity.EXTRA_KEY_MOBILE, phonenumber);
								i.putExtra(FindPasswordSetNewPasswordActivity.EXTRA_KEY_VERIFY_CODE, etCaptcha.getText().toString());
								startActivity(i);
								// Closes this page so Back from the next page does not return to
								// code entry.
								finish();
							}
							
							@Override
							public void onFailure(YaltaError error) {
								progressDialog.dismiss();
								// The entered code is kept, so the user can edit and confirm
								// again.
								KKHelper.showToast("验证码不对请重新输入");
							}
						});
		}
	}

	/**
	 * 注册结果信息跳转
	 */
	protected void finishRegisterResult() {
		Intent i = new Intent(FindPasswordVerifyCodeActivity.this,
				FindPasswordVerifyCodeActivity.class);
		i.putExtra("account", phonenumber);
		i.putExtra("user_status", 4);
		startActivity(i);
		this.finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: typing a fifth character disables OK again, and deleting back to four
		// re-enables it.
		if(s.length()==4){
			btnOk.setEnabled(true);
		}else{
			btnOk.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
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
	@Override
	protected void onStop() {
		super.onStop();
		// Also runs when moving on to the next page or to the background. The countdown is dropped
		// and resending becomes available again on return.
		time.cancel();
		btnAgain.setText("重新发送");
		btnAgain.setEnabled(true);
	}
	/**
	 * Inner class so its callbacks can update btnAgain directly: each tick shows the whole seconds
	 * left, and finishing restores the resend label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnAgain.setText("重新发送");
			btnAgain.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnAgain.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}

/*
 * Collects the code texted to the mobile passed in EXTRA_KEY_MOBILE and checks it with the server.
 * RegisterActivity has already requested the first code, so onCreate only starts the 60-second
 * resend countdown; the resend button reruns that request and restarts the count. A code the
 * server accepts is returned with a passed flag under RESULT_CODE_VALIDATE_MOBILE_OK, while a
 * failed resend finishes without a result.
 */
package net.kk.yalta.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.VerfyCodeType;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.KKHelper;

/**
 * 注册: 验证手机号
 * 
 */
public class RegisterValidateMobileActivity extends BaseActivity {
	public static int RESULT_CODE_VALIDATE_MOBILE_OK = 0;
	public static String EXTRA_KEY_MOBILE = "mobile";
	public static String EXTRA_KEY_PASSCODE = "passcode";
	public static int VALIDATE_COUNTING_INITIAL_SECONDS = 60;
	private TextView tvHint;
	private EditText etValidationCode;
	private Button btnSubmit, btnSendValidationCode;
	private String mobile;
	/**
	 * Seconds left before resend is allowed; the runnable decrements it and the resend listener
	 * resets it.
	 */
	private int downCounting = VALIDATE_COUNTING_INITIAL_SECONDS;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_validate_mobile);
		bindBackButton();

		tvHint = (TextView) findViewById(R.id.tvHint);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSendValidationCode = (Button) findViewById(R.id.btnSendValidationCode);
		etValidationCode = (EditText) findViewById(R.id.etValidationCode);

		btnSubmit.setOnClickListener(submitButtonOnClickListener);
		btnSendValidationCode.setOnClickListener(sendValidationCodeOnClickListener);

		mobile = getIntent().getStringExtra(EXTRA_KEY_MOBILE);
		tvHint.setText("验证码已经发送至您的手机：" + mobile);

		btnSendValidationCode.setEnabled(false);
		btnSubmit.setEnabled(true);
		// The first tick comes a second later and shows 59, since the runnable decrements before
		// it displays.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks keeps the runnable from updating the button after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Created with the activity on the main thread, so the runnable it posts runs there and may
	 * touch views.
	 */
	final Handler handler = new Handler();
	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			--downCounting;
			// Counting from 60, the label runs from 59 down to 1, one step a second; the 60th tick
			// reaches 0, stops reposting and enables resend.
			if (downCounting > 0) {
				btnSendValidationCode.setText(downCounting + "秒后重发");
				handler.postDelayed(this, 1000);
			} else {
				btnSendValidationCode.setEnabled(true);
				btnSendValidationCode.setText("重新发送");
			}
		}
	};

	View.OnClickListener sendValidationCodeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			sendValidationCode();
			// The button stays disabled until the previous count has ended, so each click starts
			// at most one chain of ticks.
			downCounting = VALIDATE_COUNTING_INITIAL_SECONDS;
			btnSendValidationCode.setEnabled(false);
			btnSubmit.setEnabled(true);

			handler.postDelayed(runnable, 1000);
		}
	};

	// 提交按钮的点击事件
	View.OnClickListener submitButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (etValidationCode.getText() == null) {
				HUDHelper.getInstance().showHintHUD(RegisterValidateMobileActivity.this, "请输入您手机上收到的验证码");
				return;
			}

			String validationCodeInputed = etValidationCode.getText()
					.toString().toLowerCase();
			if (validationCodeInputed.length() <= 0) {
				HUDHelper.getInstance().showHintHUD(RegisterValidateMobileActivity.this, "请输入验证码");
				return;
			}

			checkIsValid(validationCodeInputed);
		}
	};

	public void sendValidationCode() {
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getUserModule()
				.getRegisterCodeNew(mobile, this, new SimpleHttpResponseHandler() {

					@Override
					public void onSuccess() {
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(YaltaError error) {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								getMsg(), Toast.LENGTH_LONG).show();
						// Finishing without setResult returns a null intent, which
						// RegisterActivity ignores.
						finish();
					}

				});

	}

	private void checkIsValid(final String code) {
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance()
			.getUserModule()
			.checkVerifyCodeIsValid(mobile, code,
				VerfyCodeType.VERIFY_CODE_TYPE_REGISTER,
				this,
				new SimpleHttpResponseHandler() {

					@Override
					public void onSuccess() {
						progressDialog.dismiss();
						Intent data = new Intent();
						data.putExtra(
								RegisterActivity.EXTRA_KEY_VALIDATE_PASSED,
								true);
						data.putExtra(
								RegisterActivity.EXTRA_KEY_VALIDATE_CODE,
								code);
						RegisterValidateMobileActivity.this
								.setResult(
										RegisterValidateMobileActivity.RESULT_CODE_VALIDATE_MOBILE_OK,
										data);
						finish();
					}

					@Override
					public void onFailure(YaltaError error) {
						// A rejected code only closes the dialog, leaving the user on this screen
						// to type it again.
						progressDialog.dismiss();
					}
				});
	}
}

/*
 * Final step of password recovery. It reads the user id, mobile number and verify code handed over
 * by FindPasswordVerifyCodeActivity, then validates the new password entered twice. It submits
 * everything to the user module's reset call. On success it returns to LoginActivity, and on
 * failure it stays here for another try.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

public class FindPasswordSetNewPasswordActivity extends BaseActivity {

	private String mobile;

	protected static final String tag = "ChangePasswordActivity";
	private EditText editText1, editText2;
	private ProgressDialog progressDialog;
	/** “重置密码”触发的按钮 */
	private Button btn_trypassword;
	/**
	 * Taken from the "userid" extra and may be null when the sender never received an id.
	 */
	private String pwdUseId;
	private String verifyCode;
	public static final String EXTRA_KEY_MOBILE = "mobile";
	public static final String EXTRA_KEY_VERIFY_CODE = "verifyCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_set_new_password);
		bindBackButton();
		pwdUseId = getIntent().getStringExtra("userid");
		mobile = getIntent().getStringExtra(EXTRA_KEY_MOBILE);
		verifyCode = getIntent().getStringExtra(EXTRA_KEY_VERIFY_CODE);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		btn_trypassword = (Button) findViewById(R.id.btn_trypassword);
		btn_trypassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both entries are trimmed first, so " 123456 " counts as six characters and
				// matches "123456".
				String newpassword = editText1.getText().toString().trim();
				String surepassword = editText2.getText().toString().trim();
				if ("".equals(newpassword)) {
					KKHelper.showToast("新密码不能为空");
				} else if ("".equals(surepassword)) {
					KKHelper.showToast("确认密码不能为空");
				} else if ((newpassword.length() < 6)
						|| (newpassword.length() > 16)) {
					KKHelper.showToast("密码长度请控制在6-16个字符之间");
				} else if (!newpassword.equals(surepassword)) {
					KKHelper.showToast("新密码和确认密码不一致");
				} else {
					doAction(newpassword);
				}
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

	private void finishModifyPassword() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes every activity above an existing LoginActivity in the task. SINGLE_TOP
		// makes that instance receive the intent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void doAction(String newpassword) {
		Log.i(tag, "pwdUseId=" + pwdUseId);
		progressDialog = KKHelper.showProgreeDialog(FindPasswordSetNewPasswordActivity.this);
		BizLayer.getInstance().getUserModule()
				.resetPasswordWithVerifyCode(newpassword, pwdUseId,mobile,verifyCode, this, new SimpleHttpResponseHandler() {
					@Override
					public void onSuccess() {
						progressDialog.dismiss();
						KKHelper.showToast("设置新密码成功");
						finishModifyPassword();
					}
					
					@Override
					public void onFailure(YaltaError error) {
						// The page is left open with its inputs intact so the user can resubmit.
						progressDialog.dismiss();
						KKHelper.showToast("设置新密码失败");
					}
				});
	}
}

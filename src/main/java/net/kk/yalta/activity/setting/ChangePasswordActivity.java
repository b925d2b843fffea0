/*
 * Lets the user set a new password after checking two fields: neither may be empty, the trimmed
 * new password must be 6–16 characters, and both must match. If a user id came in through the
 * "userid" extra, the password is set for that id. Otherwise the current account's password is
 * changed using its access token. Either success sends the user to the login screen.
 */
package net.kk.yalta.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.TryPasswordHandler;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

public class ChangePasswordActivity extends BaseActivity {

	protected static final String tag = "ChangePasswordActivity";
	private Button btn_trypassword;
	/**
	 * Comes from the "userid" extra. Its presence selects which of the two server calls is made.
	 */
	private String pwdUseId;
	private EditText editText1;
	private EditText editText2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trypassword);
		bindBackButton();
		pwdUseId = getIntent().getStringExtra("userid");
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		btn_trypassword = (Button) findViewById(R.id.btn_trypassword);
		btn_trypassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so spaces at either end are never part of the password.
				String newpassword = editText1.getText().toString().trim();
				String surepassword = editText2.getText().toString().trim();
				if ("".equals(newpassword)) {
					KKHelper.showToast("新密码不能为空");
					return;
				}
				if ("".equals(surepassword)) {
					KKHelper.showToast("确认密码不能为空");
					return;
				}
				// The bounds include both ends, measured after trimming: "abcde" is rejected and a
				// 16-character password is accepted.
				if (newpassword.length() < 6 || newpassword.length() > 16) {
					KKHelper.showToast("密码长度请控制在6-16个字符之间");
					return;
				}
				if (!newpassword.equals(surepassword)) {
					KKHelper.showToast("新密码和确认密码不一致");
					return;
				}
				// 修改密码
				if (pwdUseId != null && !"".equals(pwdUseId)
						&& !"null".equals(pwdUseId)) {
					Log.i(tag, "pwdUseId=" + pwdUseId);
					BizLayer.getInstance()
							.getUserModule()
							.setNewPwd(newpassword, pwdUseId,
									ChangePasswordActivity.this,
									new SimpleHttpResponseHandler() {
										@Override
										public void onSuccess() {
											KKHelper.showToast("设置新密码成功");
											finishModifyPassword();
										}

										@Override
										public void onFailure(YaltaError error) {
											KKHelper.showToast("设置新密码失败");
										}

									});
				} else {
					// Reached when the user id is null, empty or the literal text "null". The
					// change then applies to the logged-in account, identified by its access
					// token.
					BizLayer.getInstance()
							.getUserModule()
							.trypassword(
									newpassword,
									BizLayer.getInstance().getUserModule()
											.getCurrentAccount()
											.getAccessToken(),
									ChangePasswordActivity.this,
									new TryPasswordHandler() {

										@Override
										public void onGotDataFailed(
												YaltaError error) {
											KKHelper.showToast(" 修改密码失败");
										}

										@Override
										public void onSuccess() {
											KKHelper.showToast(" 修改密码成功");
											finishModifyPassword();
										}

										@Override
										public void onFailure(YaltaError error) {
											KKHelper.showToast(" 修改密码失败");
										}
									});

				}
			}
		});
	}

	/**
	 * Finishing means Back from the login screen does not return to this form.
	 */
	private void finishModifyPassword() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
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

/*
 * First step of password recovery: the user enters a phone number, which may be pre-filled from
 * the "phone" extra. Once the number passes an empty check and a format check, it is sent to the
 * user module's registration-code request. The failure callback opens
 * FindPasswordVerifyCodeActivity. The success callback only shows a toast. The Next button is
 * enabled only while the field holds text.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.RegisterDoctorPhoneNumberHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.CaptchaUtil;
import net.kk.yalta.utils.CheckUtil;
import net.kk.yalta.utils.KKHelper;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener,TextWatcher {
	private EditText et;// 手机号编辑框
	/**
	 * Intent extra key a caller uses to pre-fill the phone field.
	 */
	public static String EXTRA_KEY_PHONE = "phone";
	/**
	 * Kept as a field so the asynchronous callbacks in goToGetPwd can dismiss the dialog they were
	 * started with.
	 */
	private ProgressDialog progressDialog = null;

	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		bindBackButton();
		setupView();
		addListener();
		// Runs after addListener, so setText fires onTextChanged and the Next button is already
		// enabled when a pre-filled number arrives.
		String phone = getIntent().getStringExtra(EXTRA_KEY_PHONE);
		et.setText(phone);
	}

	private void addListener() {
		btn_next.setOnClickListener(this);
		et.addTextChangedListener(this);
	}

	private void setupView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		et = (EditText) findViewById(R.id.et_getpwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next:// 手机号验证
			// Checks run in order: an empty field gets its own message before the mobile-format
			// check from CheckUtil is applied.
			if (et.getText()!=null&&"".equals(et.getText().toString())) {
				KKHelper.showToast("手机号码不能为空");
			} else if (!CheckUtil.isMobileNO(et.getText().toString())) {
				KKHelper.showToast("请输入正确手机号");
			} else {
				goToGetPwd(et.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void goToGetPwd(final String phone) {
		// The dialog stays up until one of the two handler callbacks dismisses it.
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance()
				.getUserModule()
				.getRegCode(phone, CaptchaUtil.getCapchaNumber(), true, this,
						new RegisterDoctorPhoneNumberHandler() {

							@Override
							public void onGotDataFailed(YaltaError error) {
								// 没有
								progressDialog.dismiss();
								Intent i = new Intent(FindPasswordActivity.this,
										FindPasswordVerifyCodeActivity.class);
								i.putExtra("title", "找回密码");
								i.putExtra("mobile", phone);
								i.putExtra("fromtype", YaltaConstants.FROM_GETPWD);
								FindPasswordActivity.this.startActivity(i);
							}

							@Override
							public void registerSuccess() {
								// 已被注册
								progressDialog.dismiss();
								KKHelper.showToast("号码必须是已注册的手机号");
							}
						});
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: clearing the last character leaves length 0 and disables Next, while typing any
		// character re-enables it.
		if(s.length()>0){
			btn_next.setEnabled(true);
		}else{
			btn_next.setEnabled(false);
		}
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

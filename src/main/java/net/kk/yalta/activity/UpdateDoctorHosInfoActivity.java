/*
 * Shows a notice with two buttons. Confirm opens UpdateDoctorHosInfoInputActivity and closes this
 * notice; cancel only closes it.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 修改执业信息: certified data is changed by application only; 申请 opens the form that sends
 * one (UpdateDoctorHosInfoInputActivity).
 */
public class UpdateDoctorHosInfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_hos_info);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			startActivity(new Intent(this, UpdateDoctorHosInfoInputActivity.class));
			// Finishing right after the form starts takes this notice off the back stack, so
			// pressing back in the form returns to whatever screen opened the notice.
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
}

package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 添加患者: a patient is added by scanning the patient's QR code, which the scan screen
 * (CaptureActivity) does.
 */
public class AddPatientActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_patient);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加患者");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_scan_qrcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_scan_qrcode:
			// 扫描二维码
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		default:
			break;
		}
	}
}

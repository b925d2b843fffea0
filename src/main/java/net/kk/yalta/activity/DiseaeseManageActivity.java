/*
 * Shows a chronic-disease menu for one patient whose image url, nickname, sex, age, address and
 * user id arrive as intent extras. Only the blood pressure entry opens another screen,
 * BloodPressureManagerActivity, which receives those six values under the same keys; the diabetes
 * and hyperlipidemia entries show a still-in-development dialog instead.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.view.AlertDialog;

public class DiseaeseManageActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	// 血压管理
	private RelativeLayout blood_pressure_manager;
	// 糖尿病管理
	private RelativeLayout diabetes_manager;
	// 高血脂管理
	private RelativeLayout hyperlipidemia_manager;
	/**
	 * Read once in onCreate and only passed on unchanged; any of them may be null if the caller
	 * left out its extra.
	 */
	private String imageurl;
	private String nickname;
	private String sex;
	private String age;
	private String address;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_manage);
		Intent intent=getIntent();
		imageurl=intent.getStringExtra("imageurl");
		nickname=intent.getStringExtra("nickname");
		sex=intent.getStringExtra("sex");
		age=intent.getStringExtra("age");
		address=intent.getStringExtra("address");
		userid=intent.getStringExtra("userid");
		// initWidget must run before addListener, which sets listeners on the fields that
		// initWidget fills.
		initWidget();
		addListener();
	}

	private void addListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		blood_pressure_manager.setOnClickListener(this);
		diabetes_manager.setOnClickListener(this);
		hyperlipidemia_manager.setOnClickListener(this);
	}

	private void initWidget() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("慢病管理");
		blood_pressure_manager = (RelativeLayout) findViewById(R.id.blood_pressure_manager);
		diabetes_manager = (RelativeLayout) findViewById(R.id.diabetes_manager);
		hyperlipidemia_manager = (RelativeLayout) findViewById(R.id.hyperlipidemia_manager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.blood_pressure_manager:
			Intent intent=new Intent(getApplicationContext(),BloodPressureManagerActivity.class);
			intent.putExtra("imageurl", imageurl);
			intent.putExtra("nickname", nickname);
			intent.putExtra("sex", sex);
			intent.putExtra("age", age);
			intent.putExtra("address", address);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		case R.id.diabetes_manager:
			showDialog();
			break;
		case R.id.hyperlipidemia_manager:
			showDialog();
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		// The positive button's listener is empty, so tapping it runs no code of its own.
		new AlertDialog(this).builder().setTitle("\n正在开发中，敬请期待！").setMsg(" ")
				.setCancelable(true)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}
}

/*
 * Shows the account's review state from the "user_status" extra and routes the user onward.
 * onCreate must look up the views before switchType and onClick use them. status is read once and
 * shared by both methods: it decides the button's label and enabled state, and where a click on
 * the button leads.
 */
package net.kk.yalta.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.UILayer;
import net.kk.yalta.activity.home.HomeActivity;
import net.kk.yalta.activity.login.ImproveDataActivity;

/**
 * 选择个人信息-完善个人信息
 * */
public class GetMoreActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_logoff, btn_examine;
	private int status;
	private TextView tv_show;
	private TextView tv_bus;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_get_more);
		status = getIntent().getIntExtra("user_status", 0);
		setupView();
		addListen();
		switchType();
	}

	private void switchType() {
		// Only 2 to 5 change the views; any other value, including the default 0 when the extra is
		// missing, leaves the layout as inflated.
		switch (status) {
		case 2:
			// 待审核
			btn_examine.setEnabled(false);
			btn_examine.setText("审核中");
			tv_show.setText("您的医生资格正在审核中，请耐心等待...");
			break;
		case 3:
			// 审核不通过
			btn_examine.setEnabled(true);
			btn_examine.setText("重新核对医生信息");
			tv_show.setText("对不起，审核不通过！");
			break;
		case 4:
			btn_examine.setEnabled(true);
			btn_examine.setText("完善医生信息");
			tv_show.setVisibility(View.GONE);
			break;
		case 5:
			// 可进入
			btn_examine.setEnabled(true);
			btn_examine.setText("医生资格审核通过");
			tv_show.setText("进入病了吗");
			tv_bus.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void addListen() {
		btn_examine.setOnClickListener(this);
		btn_logoff.setOnClickListener(this);
	}

	private void setupView() {
		btn_logoff = (Button) findViewById(R.id.logoff);
		btn_examine = (Button) findViewById(R.id.gotoinfo);
		tv_show = (TextView) findViewById(R.id.getmore_show);
		tv_bus = (TextView) findViewById(R.id.tv_bus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoinfo:
			// Status 5 opens HomeActivity and finishes so Back does not return here; 3 and 4 open
			// ImproveDataActivity with the status and keep this screen; 2 has the button disabled,
			// and other values do nothing.
			if(status == 5){
				Intent it = new Intent(this,HomeActivity.class);
				startActivity(it);
				finish();
			}else {
				if (status == 4 || status == 3) {
					Intent it = new Intent(this, ImproveDataActivity.class);
					it.putExtra("status", status);
					startActivity(it);
				}
			}
			break;
		case R.id.logoff:
			// Logout is handed to the UILayer singleton together with this activity.
			UILayer.getInstance().logout(this);
			break;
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

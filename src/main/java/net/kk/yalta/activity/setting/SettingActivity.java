/*
 * Shows the settings rows and routes each tap. Four rows open their own screens, the update row
 * asks UpdateUtils for a new version, and logout goes through UILayer. Umeng analytics is notified
 * on every resume and pause.
 */
package net.kk.yalta.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import net.kk.utils.UpdateUtils;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.UILayer;

/**
 * 旧版设置页面: 修改密码, 消息提醒, 邀请码, 微信, 检查更新和退出登录.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_setting);
		bindBackButton();
		// Each row needs both an id in this array and a case in onClick. An id left out of the
		// array never gets a listener, and an id without a case does nothing when tapped.
		int[] rows = { R.id.rl_change_password, R.id.rl_notify_setting, R.id.rl_invite_code,
				R.id.rl_wechat, R.id.rl_check_update, R.id.btn_logout };
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.rl_notify_setting:
			startActivity(new Intent(this, NotifyManagerActivity.class));
			break;
		case R.id.rl_invite_code:
			startActivity(new Intent(this, EnterInviteCodeActivity.class));
			break;
		case R.id.rl_wechat:
			startActivity(new Intent(this, WeChatActivity.class));
			break;
		case R.id.rl_check_update:
			UpdateUtils.checkNewVersion(this, true);
			break;
		case R.id.btn_logout:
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

/*
 * Tells the doctor they are in no team and opens TeamListActivity from the join button. This
 * screen is not finished, so it stays on the back stack beneath the team list.
 */
package net.kk.yalta.activity.myteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;

/**
 * 还没有加入团队: 提示, 并可去团队列表申请加入.
 */
public class NoTeamActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_team);
		bindBackButton();
		findViewById(R.id.btn_join_team).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_team:
			startActivity(new Intent(this, TeamListActivity.class));
			break;
		}
	}
}

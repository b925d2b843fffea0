/*
 * Reuses the medical case detail screen for normal questions by setting the title text and hiding
 * the next-step button. configureUI applies both changes again after the parent's configureUI, but
 * only when an entity is present. Analytics calls are paired in onResume and onPause.
 */
package net.kk.yalta.activity.medicalcase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;

/**
 * 普通问题详情界面：沿用病例问题详情界面，隐藏下一步按钮并设置标题
 */
public class NormalQuestionDetailActivity extends MedicalcaseDetailActivity {
	private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("就诊问题");
        this.findViewById(R.id.ibNextStep).setVisibility(View.GONE);
	}

	@Override
	protected void configureUI() {
		super.configureUI();
		if (this.getMedicalcaseEntity() != null) {
			this.findViewById(R.id.ibNextStep).setVisibility(View.GONE);
			tvTitle.setText("就诊问题");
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

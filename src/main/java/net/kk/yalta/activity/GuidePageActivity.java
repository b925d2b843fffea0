package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 引导页: shown once over the patient list when it grows long; a tap anywhere closes it.
 */
public class GuidePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);
		findViewById(R.id.llayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 历史交易: the server names no action for the doctor's transactions, so the page stays empty.
 */
public class HistoryTransaction extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historytransaction);
		((TextView) findViewById(R.id.tv_title)).setText("历史交易");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

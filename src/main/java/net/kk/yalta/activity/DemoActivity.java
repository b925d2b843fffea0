/*
 * Shows a fixed demo layout as this activity's content when created, with no other behavior.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.os.Bundle;

import net.kk.yalta.R;

public class DemoActivity extends Activity {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_bak);
	}
}

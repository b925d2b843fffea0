/*
 * Displays the activity_qrcode_help layout and wires the shared back button; it holds no other
 * state.
 */
package net.kk.yalta.activity.setting;

import android.os.Bundle;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;

public class DoctorQRCodeHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_help);
		bindBackButton();
	}
}

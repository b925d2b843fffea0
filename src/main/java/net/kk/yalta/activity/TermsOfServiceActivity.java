/*
 * Shows the terms of service: it sets the privacy-policy layout first, then has
 * PrivacypolicyActivity.showPage fill that layout with the terms title and text.
 */
package net.kk.yalta.activity;

import android.os.Bundle;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 服务条款: the page that the app carries.
 */
public class TermsOfServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacypolicy);
		PrivacypolicyActivity.showPage(this, R.string.terms_of_service_title, R.string.terms_of_service);
	}
}

/*
 * Shows the static activity_wechat layout with a working back button and does nothing else.
 */
package net.kk.yalta.activity.setting;

import android.os.Bundle;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;

public class WeChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat);
		bindBackButton();
	}
}

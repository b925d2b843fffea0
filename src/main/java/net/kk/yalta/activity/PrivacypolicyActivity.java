package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 隐私政策: the page that the app carries.
 */
public class PrivacypolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacypolicy);
		showPage(this, R.string.privacy_policy_title, R.string.privacy_policy);
	}

	/**
	 * Title and page of this layout; the back arrow closes the screen.
	 */
	static void showPage(final BaseActivity activity, int title, int page) {
		((TextView) activity.findViewById(R.id.tv_title)).setText(title);
		((WebView) activity.findViewById(R.id.web_view)).loadDataWithBaseURL(null, activity.getString(page),
				"text/html", "UTF-8", null);
		activity.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}

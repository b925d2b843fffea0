package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;

/**
 * 推广页: the banner's page, its "title" above the web page at its "url".
 */
public class SpreadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}
}

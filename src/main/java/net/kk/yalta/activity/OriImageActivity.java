package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.utils.DisplayOptions;

/**
 * 原图: shows the image at the "url" extra over the whole screen; a tap closes it.
 */
public class OriImageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		imageLoader.displayImage(getIntent().getStringExtra("url"), iv_image, DisplayOptions.getOption());
		iv_image.setOnClickListener(this);
		findViewById(R.id.layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

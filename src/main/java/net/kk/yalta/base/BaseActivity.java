package net.kk.yalta.base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 界面基类 of the main version's screens: the shared image loader, which BaseApplication sets up.
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}

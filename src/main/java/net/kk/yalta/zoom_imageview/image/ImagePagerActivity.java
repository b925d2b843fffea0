/*
 * A full-screen pager of zoomable images built from the URL array in the intent. It starts at the
 * index given as an extra, and shows no pages when the array extra is absent. Each page is created
 * when the pager asks for it, loaded through the shared ImageLoader, and removed when the pager
 * drops it.
 */
package net.kk.yalta.zoom_imageview.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.cons.YaltaConstants;

/**
 * 图片浏览: 左右翻页查看 EXTRA_IMAGE_URLS 中的图片 (网络地址或 file:/ 本地文件), 每页可缩放,
 * 从 EXTRA_IMAGE_INDEX 指定的一张开始.
 */
public class ImagePagerActivity extends BaseActivity {
	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrls = getIntent().getStringArrayExtra(YaltaConstants.EXTRA_IMAGE_URLS);
		// With no extra the array becomes empty, so getCount gives 0 and nothing is shown.
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(getIntent().getIntExtra(YaltaConstants.EXTRA_IMAGE_INDEX, 0));
		setContentView(pager);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so keys are compared by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageViewTouch imageView = new ImageViewTouch(ImagePagerActivity.this, null);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The image loads on the loader's own schedule, after the page has been added to the
			// pager.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}

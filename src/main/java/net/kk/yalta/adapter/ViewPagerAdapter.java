/*
 * Feeds a ViewPager a fixed list of image views. instantiateItem adds the view at a position and
 * returns that same view as the page key, so isViewFromObject compares by identity and destroyItem
 * removes it again.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页: one page per image.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<ImageView> views;
	private Context mContext;

	public ViewPagerAdapter(List<ImageView> views, Context context) {
		this.views = views;
		mContext = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Feeds a ViewPager with banner pages whose count is fifty times the number of items, so the pager
 * can be swiped through the list many times. Each page is inflated in instantiateItem, mapped back
 * to an item by position modulo the list size, and shows that item's image and title. Tapping the
 * image opens SpreadActivity with the item's image URL, title, url and content. The page view
 * itself is returned as the page key, and destroyItem removes it.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.activity.SpreadActivity;
import net.kk.yalta.bean.CycleItem;
import net.kk.yalta.utils.DisplayOptions;

public class SubscriptionPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<CycleItem.Item> mData = new ArrayList<CycleItem.Item>();
	private LayoutInflater mLayoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CycleItem.Item item;

	public SubscriptionPagerAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<CycleItem.Item> datas) {
		// Only swaps the list reference; it does not call notifyDataSetChanged.
		mData = datas;
	}

	@Override
	public int getCount() {
		// With 3 items the pager reports 150 pages, and an empty list gives 0 pages.
		return mData.size() * 50;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Works because instantiateItem returns the inflated page view itself as the key object.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = null;
		if (mData.size() != 0) {
			// Maps the repeated page number back to a real item: with 3 items, position 7 gives
			// index 1.
			final int index = position % mData.size();
			item = mData.get(index);
			view = mLayoutInflater.inflate(R.layout.recommend_viewpager_item,
					null);
			ViewParent vp = (view.getParent());
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}

			((ViewPager) container).addView(view, 0);

			ImageView img = (ImageView) view
					.findViewById(R.id.iv_recomend_subject);
			TextView txt = (TextView) view.findViewById(R.id.tv_recommend_title);
			
			img.setOnClickListener(new OnClickListener() {

				private CycleItem.Item item2;

				@Override
				public void onClick(View arg0) {
					if(mData.size() != 0){
					// The item is looked up again at click time from the current list, so the tap
					// uses whatever list setData installed last.
					item2 = mData.get(position % mData.size());
					}
					
					Intent intent = new Intent(mContext, SpreadActivity.class);
					intent.putExtra("imageurl", item2.imageurl);
					intent.putExtra("title", item2.title);
					intent.putExtra("url", item2.url);
					intent.putExtra("content", item2.content);
					mContext.startActivity(intent);
				}
			});
			
			if(item != null){
			imageLoader.displayImage(item.imageurl, img,DisplayOptions.getOption());
			txt.setText(item.title);
			}
		}
		// When the list is empty nothing is inflated or added, and null is returned as the key.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

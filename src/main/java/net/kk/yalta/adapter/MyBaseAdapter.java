/*
 * Shows followed items with an image, a name and a description, collapsed to at most SMALL_SIZE
 * rows until setMaxSize expands the list. Every change refreshes the view, and row ids are the
 * items' own ids rather than positions.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.MyCollectBean;
import net.kk.yalta.utils.DisplayOptions;

/**
 * 我关注的 rows: the first three until setMaxSize() shows them all.
 */
public class MyBaseAdapter extends BaseAdapter {
	private static final int SMALL_SIZE = 3;
	private Context mContext;
	private ArrayList<MyCollectBean.Data.CollectData> mData = new ArrayList<MyCollectBean.Data.CollectData>();
	private boolean isMaxSize;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyBaseAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Always starts collapsed, even if setMaxSize had been called for an earlier list.
	 */
	public void setSmallData(ArrayList<MyCollectBean.Data.CollectData> data) {
		mData = data;
		isMaxSize = false;
		notifyDataSetChanged();
	}

	public void setMaxSize() {
		isMaxSize = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 5 items the list shows 3 rows while collapsed and 5 after setMaxSize; with 2 items
		// it shows 2 either way.
		return isMaxSize ? mData.size() : Math.min(SMALL_SIZE, mData.size());
	}

	@Override
	public MyCollectBean.Data.CollectData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mybase_item, parent, false);
		}
		MyCollectBean.Data.CollectData data = mData.get(position);
		// Every bind sets the image, the name and the description, so a recycled row is fully
		// overwritten with this item's content.
		imageLoader.displayImage(data.getImageurl(), (ImageView) convertView.findViewById(R.id.iv_icon),
				DisplayOptions.getOption());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getName());
		((TextView) convertView.findViewById(R.id.tv_text)).setText(data.getDescription());
		return convertView;
	}
}

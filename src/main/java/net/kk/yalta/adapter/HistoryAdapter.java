/*
 * Shows folder entries in a list. Each row has an icon loaded by ImageLoader, a name, a bracketed
 * description, a nickname, a formatted time, and a nested grid of child folders that starts
 * hidden. changeImageVisable is called from outside with a clicked row's view and position. It
 * toggles that row's grid and collapses the row opened before it. mLastPosition, mLastView and
 * mLastVisibility hold that state so getView can restore it when rows are rebound. Tapping a grid
 * cell opens the full image for a file child and the folder picture screen otherwise. Neither
 * setData nor addData notifies the list.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.activity.AddPictureToFolderActivity;
import net.kk.yalta.activity.OriImageActivity;
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.view.MyGridView;

public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FolderBean.FolderItem> mData = new ArrayList<FolderBean.FolderItem>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * This is the visibility last given to the grid at mLastPosition, and getView reapplies it
	 * only for that position.
	 */
	private int mLastVisibility;
	/**
	 * -1 means no row has been toggled yet, so no real position matches at start.
	 */
	private int mLastPosition = -1;
	private View mLastView;
	private String userId;

	public HistoryAdapter(Context context,String userId) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userId = userId;
	}

	public void setData(ArrayList<FolderBean.FolderItem> datas) {
		mData = datas;
	}

	/**
	 * This appends to the list object setData last installed, so a list passed to setData grows
	 * too.
	 */
	public void addData(ArrayList<FolderBean.FolderItem> datas) {
		mData.addAll(datas);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final FolderBean.FolderItem data = mData.get(position);
		final ArrayList<FolderBean.ChildFolder> list = data.childlist;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.history_list_item, null);
			holder.listview_item_gridview = (MyGridView) convertView
					.findViewById(R.id.listview_item_gridview);
			holder.iv_doctor_icon = (ImageView) convertView
					.findViewById(R.id.iv_doctor_icon);
			holder.tv_doctorname = (TextView) convertView
					.findViewById(R.id.tv_doctorname);
			holder.tv_discrip = (TextView) convertView
					.findViewById(R.id.tv_discrip);
			holder.tv_forname = (TextView) convertView
					.findViewById(R.id.tv_forname);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(data.imageurl, holder.iv_doctor_icon,
				DisplayOptions.getOption());
		holder.tv_doctorname.setText(data.name);
		holder.tv_discrip.setText("[" + data.description + "]");
		holder.tv_forname.setText(data.nickname);
		holder.tv_data.setText(DataFormatUtils.timeToReverseData(data.time));

		// A fresh grid adapter is built on each bind because a recycled row may have shown another
		// folder's children.
		MyHistoryGridViewAdapter adapter = new MyHistoryGridViewAdapter(mContext);
		adapter.setData(list);
		holder.listview_item_gridview.setAdapter(adapter);

		holder.listview_item_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here position is the cell within the grid, and it indexes the childlist
						// captured when this row was bound.
						if(list.get(position).isfile){
							Intent mIntent = new Intent(mContext, OriImageActivity.class);
							mIntent.putExtra("url", list.get(position).orgimmg);
							mContext.startActivity(mIntent);
						}else{
							Intent mIntent = new Intent(mContext, AddPictureToFolderActivity.class);
							FolderBean.ChildFolder childFolder = list.get(position);
							mIntent.putExtra("pic_name", childFolder.name);
							// putExtra only accepts an object that is Serializable or Parcelable,
							// so ChildFolder must be one of these.
							mIntent.putExtra("childFolder", childFolder);
							mIntent.putExtra("userId", userId);
							mContext.startActivity(mIntent);
						}
						
						
					}
				});
		// Every other position is forced hidden so a recycled row does not keep the grid of the
		// row it showed before. For example, after position 3 is toggled open, scrolling back to
		// it shows its grid while all other rows stay collapsed.
		if (mLastPosition == position) {
			holder.listview_item_gridview.setVisibility(mLastVisibility);
		} else {
			holder.listview_item_gridview.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void changeImageVisable(View convertView, int position) {
		ViewHolder holder = null;

		// When a different row is clicked, the grid in the last clicked view is closed before the
		// new one is toggled.
		if (mLastView != null) {
			if (mLastPosition != position) {
				holder = (ViewHolder) mLastView.getTag();
				switch (holder.listview_item_gridview.getVisibility()) {
				case View.VISIBLE:
					holder.listview_item_gridview.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
					break;
				case View.GONE:
					break;

				}
			}
		}

		// The new position and view are recorded so the next call can close this row and getView
		// can restore its state.
		mLastPosition = position;
		mLastView = convertView;

		holder = (ViewHolder) convertView.getTag();

		// Clicking the same row again flips its grid back, and mLastVisibility follows so
		// rebinding shows the same state.
		switch (holder.listview_item_gridview.getVisibility()) {
		case View.VISIBLE:
			holder.listview_item_gridview.setVisibility(View.GONE);
			mLastVisibility = View.GONE;
			break;
		case View.GONE:
			holder.listview_item_gridview.setVisibility(View.VISIBLE);
			mLastVisibility = View.VISIBLE;
			break;

		}
	}

	private class ViewHolder {
		public MyGridView listview_item_gridview;
		public ImageView iv_doctor_icon;
		public TextView tv_doctorname;
		public TextView tv_forname;
		public TextView tv_discrip;
		public TextView tv_data;
	}
}

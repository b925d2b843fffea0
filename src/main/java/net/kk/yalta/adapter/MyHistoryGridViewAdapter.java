/*
 * Backs the grid nested in each history row. It shows every child folder's name, with a loaded
 * thumbnail for files and a folder drawable for the rest. setData must run before the grid asks
 * for its count, because mData starts null and getCount reads its size.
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
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.utils.DisplayOptions;

public class MyHistoryGridViewAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<FolderBean.ChildFolder> mData;
	private LayoutInflater mLayoutInflater; 
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyHistoryGridViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	public void setData(ArrayList<FolderBean.ChildFolder> datas){
		mData = datas;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null for every position, so click handlers look children up in their own
		// reference to the list, as HistoryAdapter does with childlist.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Cells are inflated once, and their two views are found once and kept in the tag for
		// reuse.
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.folder_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_folder = (TextView) convertView.findViewById(R.id.tv_folder);
			viewHolder.iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FolderBean.ChildFolder childFolder = mData.get(position);
		viewHolder.tv_folder.setText(childFolder.name);
		// Only files load their smallimg thumbnail. Other children get the image view back as the
		// layout set it.
		if(childFolder.isfile){
			imageLoader.displayImage(childFolder.smallimg, viewHolder.iv_folder, DisplayOptions.getOption());
		}else{
			// The pending load is cancelled first. Otherwise a thumbnail requested while this
			// recycled cell showed a file could land after the folder drawable is set.
			imageLoader.cancelDisplayTask(viewHolder.iv_folder);
			viewHolder.iv_folder.setImageResource(R.drawable.checkedfolder);
		}
		return convertView;
	}
	static class ViewHolder{
		public TextView tv_folder;
		public ImageView iv_folder;
		
	}
}

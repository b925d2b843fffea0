/*
 * Shows one row per chronic-disease item, reusing recycled rows through a ViewHolder kept in each
 * row's tag. setData swaps in the caller's list without refreshing, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.ChronicdiseaseBean;

/**
 * 慢病管理列表: one row per patient under chronic-disease care (name, disease, time, description).
 */
public class ChronicdiseaseAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChronicdiseaseBean.ChronicdiseaseItem> mData = new ArrayList<ChronicdiseaseBean.ChronicdiseaseItem>();

	public ChronicdiseaseAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<ChronicdiseaseBean.ChronicdiseaseItem> data) {
		// Keeps the caller's list itself rather than a copy. Later changes to that list appear
		// after notifyDataSetChanged.
		mData = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once, and its four TextViews are looked up and stored in a holder.
		// A recycled row gets them back from its tag, so the ids are looked up only when a row is
		// first made.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.chronicdisease_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_diseasename = (TextView) convertView.findViewById(R.id.tv_diseasename);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_discrip = (TextView) convertView.findViewById(R.id.tv_discrip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChronicdiseaseBean.ChronicdiseaseItem item = mData.get(position);
		holder.tv_name.setText(item.username);
		holder.tv_diseasename.setText(item.typename);
		holder.tv_time.setText(item.time);
		holder.tv_discrip.setText(item.description);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_diseasename, tv_time, tv_discrip;
	}
}

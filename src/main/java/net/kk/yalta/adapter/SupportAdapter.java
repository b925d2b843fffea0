/*
 * Backs a list view with report child beans, one row each. setData swaps in the list, getCount
 * reports its size, and getView inflates support_item only when no row can be reused. getView
 * caches the row's five text views in a ViewHolder kept as the view's tag. setData does not tell
 * the view that the data changed.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.AnalysisReportChildBean;

/**
 * 佐证小数据: the check items of a blood-pressure record's reply, one row each (urgency, name,
 * heading, value and remark). A null list shows no rows.
 */
public class SupportAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AnalysisReportChildBean> mData = new ArrayList<AnalysisReportChildBean>();

	public SupportAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<AnalysisReportChildBean> data) {
		// Keeps the caller's list by reference, not a copy; null is allowed and counts as an empty
		// list.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard here, unlike getCount; a list asks only for positions below the
		// count, and a null list gives a count of 0.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled, and its views are looked up once and kept
		// in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.support_item, null);
			holder = new ViewHolder();
			holder.tv_value1 = (TextView) convertView.findViewById(R.id.tv_value1);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
			holder.tv_value3 = (TextView) convertView.findViewById(R.id.tv_value3);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnalysisReportChildBean bean = mData.get(position);
		holder.tv_value1.setText(bean.getValue1());
		holder.tv_name.setText(bean.getName());
		holder.tv_value2.setText(bean.getValue2());
		holder.tv_value3.setText(bean.getValue3());
		// The remark is not set as it is; it is passed as the format argument of the beizhu string
		// resource.
		holder.tv_remark.setText(mContext.getResources().getString(R.string.beizhu, bean.getRemark()));
		return convertView;
	}

	/**
	 * Holds one row's text views so that a recycled row can reuse them.
	 */
	class ViewHolder {
		TextView tv_value1, tv_name, tv_value2, tv_value3, tv_remark;
	}
}

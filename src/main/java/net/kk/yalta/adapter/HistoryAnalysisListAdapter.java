package net.kk.yalta.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;

/**
 * 历史分析: one row per analysis report of the case.
 */
public class HistoryAnalysisListAdapter extends BaseAdapter {
	private ArrayList<SolutionDetail.Disease> mData = new ArrayList<SolutionDetail.Disease>();

	public void setData(ArrayList<SolutionDetail.Disease> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SolutionDetail.Disease getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_history_analysis,
					parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_analysis_name)).setText(mData.get(position).name);
		return convertView;
	}
}

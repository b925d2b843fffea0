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
 * 疾病: each disease with its severity.
 */
public class SolutionCaseDiseaseAdapter extends BaseAdapter {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_solutioncasedisease,
					parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_disease_name)).setText(mData.get(position).name);
		((TextView) convertView.findViewById(R.id.tv_disease_level)).setText(mData.get(position).level);
		return convertView;
	}
}

package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;

/**
 * 检查、手术、药品建议: one name per row.
 */
public class IllnessSuggestAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SolutionDetail.Disease> mData = new ArrayList<SolutionDetail.Disease>();

	public IllnessSuggestAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(ArrayList<SolutionDetail.Disease> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_illness_suggest, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_illness_suggest)).setText(mData.get(position).name);
		return convertView;
	}
}

package net.kk.yalta.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.bean.SolutionDetail;

/**
 * Rows of an analysis report's entries (SolutionDetail.Disease): each entry's name, and its level
 * where the row has a place for it. The subclasses name the row and its views.
 */
abstract class DiseaseRowAdapter extends BaseAdapter {
	private final int layout, nameView, levelView;
	private ArrayList<SolutionDetail.Disease> mData = new ArrayList<SolutionDetail.Disease>();

	DiseaseRowAdapter(int layout, int nameView, int levelView) {
		this.layout = layout;
		this.nameView = nameView;
		this.levelView = levelView;
	}

	void setList(ArrayList<SolutionDetail.Disease> data) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(nameView)).setText(mData.get(position).name);
		if (levelView != 0) {
			((TextView) convertView.findViewById(levelView)).setText(mData.get(position).level);
		}
		return convertView;
	}
}

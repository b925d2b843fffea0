/*
 * Shows a list of strings, each with a checkbox, and remembers which positions are checked in a
 * SparseBooleanArray keyed by position. getView binds both the text and the checked state for each
 * position, and the checkbox listener writes changes back into that array.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;

public class SolveCaseCorrelationListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mArrayLists;
	/**
	 * Unset positions read as false, so every row starts unchecked until the user ticks it.
	 */
	private SparseBooleanArray mChecked = new SparseBooleanArray();

	public SolveCaseCorrelationListAdapter(Context context) {
		mContext = context;
		mArrayLists = new ArrayList<>();
	}

	public void setDatas(ArrayList<String> datas) {
		mArrayLists = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayLists.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Rows have no id of their own, so the position is used.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_solve_case, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.tv_item_solve_case);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.cb_item_solve_case);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text and the checkbox are both bound here, so a reused row shows the state of its
		// current position.
		holder.tv.setText(mArrayLists.get(position));
		// The listener is cleared before setChecked, so that restoring the state of a reused row
		// cannot fire the previous position's listener and write this row's state under that other
		// position.
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(mChecked.get(position));
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position is captured when the row is bound; each rebind replaces the
				// listener, so it always records changes for the row's current position.
				mChecked.put(position, isChecked);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private CheckBox cb;
	}

}

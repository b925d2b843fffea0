/*
 * Lists saved search keywords and adds one trailing row that shows only the clear text. getCount
 * reports that extra row only when at least one keyword exists. getView uses the position to
 * decide which of the shared layout's views to show.
 */
package net.kk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.dao.SearchLogEntity;

public class SearchLogListAdapter extends BaseAdapter {
	private List<SearchLogEntity> list;
	private Context context;

	public SearchLogListAdapter(Context context, List<SearchLogEntity> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Three keywords give four rows: positions 0 to 2 show keywords and position 3 is the
		// clear row. An empty list gives zero rows, so no clear row appears.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchLogItemView itemView = null;
		if (convertView == null) {
			itemView = new SearchLogItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_search_log, null);
			itemView.tvKeyword = (TextView) convertView
					.findViewById(R.id.tvKeyword);
			itemView.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			itemView.tvClear = (TextView) convertView.findViewById(R.id.tvClear);
			convertView.setTag(itemView);
		} else {
			itemView = (SearchLogItemView) convertView.getTag();
		}
		// Only position list.size() passes this test, which is the trailing row. Every visibility
		// is set in both branches because a recycled row may come from either kind.
		if (position >= list.size()) {
			itemView.tvKeyword.setVisibility(View.GONE);
			itemView.ivIcon.setVisibility(View.GONE);
			itemView.tvClear.setVisibility(View.VISIBLE);
		} else {
			itemView.tvKeyword.setVisibility(View.VISIBLE);
			itemView.ivIcon.setVisibility(View.GONE);
			itemView.tvClear.setVisibility(View.GONE);
			itemView.tvKeyword.setText(list.get(position).getKeyword());
		}
		return convertView;
	}

	private class SearchLogItemView {
		TextView tvKeyword;
		ImageView ivIcon;
		TextView tvClear;

	}

}

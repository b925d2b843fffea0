/*
 * Lists quick-reply phrases, one per row. Each row inflates item_quicklyreply when no view is
 * recycled and shows the phrase's content; item ids are the phrases' own ids.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.ReplyBean;

/**
 * 快速回复: the system phrases (type 1) or the doctor's own (type 2), one per row.
 */
public class SystemReplyAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ReplyBean.Customlist> mData = new ArrayList<ReplyBean.Customlist>();

	/**
	 * type: 1 the system's phrases, 2 the doctor's own; both show the same rows.
	 */
	public SystemReplyAdapter(Context context, int type) {
		mContext = context;
	}

	public void setData(ArrayList<ReplyBean.Customlist> data) {
		// The list must not be null, since getCount calls size() on it without a check.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ReplyBean.Customlist getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the phrase itself, so a phrase keeps its id when the list is reordered.
		return mData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the row; the list adds it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quicklyreply, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_text)).setText(mData.get(position).content);
		return convertView;
	}
}

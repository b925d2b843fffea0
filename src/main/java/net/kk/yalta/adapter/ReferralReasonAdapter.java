/*
 * Lists referral reasons with a check mark and lets the ListView keep the choice. The constructor
 * puts the list in single-choice mode, and getView reads isItemChecked for each row. setData does
 * not refresh, and row ids are the reasons' own ids.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.ReferralBean;
import net.kk.yalta.view.MyListView;

/**
 * 转诊原因: each reason with its check mark, which stays on the row last tapped in the list.
 */
public class ReferralReasonAdapter extends BaseAdapter {
	private Context mContext;
	private MyListView mListView;
	private ArrayList<ReferralBean.Item> mData = new ArrayList<ReferralBean.Item>();

	public ReferralReasonAdapter(Context context, MyListView listView) {
		mContext = context;
		mListView = listView;
		// In single-choice mode, checking one position unchecks the one checked before, so at most
		// one reason is shown checked.
		mListView.setChoiceMode(MyListView.CHOICE_MODE_SINGLE);
	}

	public void setData(ArrayList<ReferralBean.Item> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ReferralBean.Item getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_referralreason, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mData.get(position).name);
		((ImageView) convertView.findViewById(R.id.iv_check))
				.setImageResource(mListView.isItemChecked(position) ? R.drawable.checked : R.drawable.unchecked);
		return convertView;
	}
}

/*
 * Shows a list of cases, each with a doctor avatar, a question, an answer, and praise and thanks
 * counts, and lets each answer be expanded or collapsed in place. The list lives in mData and is
 * changed by setData, addData or clear, each of which calls notifyDataSetChanged so the ListView
 * rebinds its rows. getView reuses row views through a ViewHolder stored as the row's tag. It
 * reads each item's expanded state from mExpandedCases, which the expand button's click listener
 * toggles.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

import net.kk.yalta.R;
import net.kk.yalta.bean.CaseLibrary.Data.AskData.Case;
import net.kk.yalta.utils.DisplayOptions;

public class CaseLibraryAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount is 0 before any data arrives. setData swaps in the
	 * caller's own list, and addData and clear then change that list in place.
	 */
	private ArrayList<Case> mData = new ArrayList<Case>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the items whose answer is shown in full. Membership is decided by Case's equals and
	 * hashCode, and entries stay here across setData and clear.
	 */
	private HashSet<Case> mExpandedCases = new HashSet<Case>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CaseLibraryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * data must not be null, because getCount and getView read it directly.
	 */
	public void setData(ArrayList<Case> data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Case> tm) {
		mData.addAll(tm);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Case getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means no row is free for reuse, so a row is inflated and its child
		// views are looked up once and cached in the tag. Otherwise the cached holder is read back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.solution_item, null);
			viewHolder.tv_expand_more = (TextView) convertView
					.findViewById(R.id.tv_expand_more);
			viewHolder.tv_answer = (TextView) convertView
					.findViewById(R.id.tv_answer);
			viewHolder.iv_doctor = (ImageView) convertView
					.findViewById(R.id.iv_doctor);
			viewHolder.tv_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_doctor_name);
			viewHolder.tv_question = (TextView) convertView
					.findViewById(R.id.tv_question);
			viewHolder.tv_zan_num = (TextView) convertView
					.findViewById(R.id.tv_zan_num);
			viewHolder.tv_thanks_num = (TextView) convertView
					.findViewById(R.id.tv_thanks_num);
			viewHolder.tv_zan = (TextView) convertView
					.findViewById(R.id.tv_zan);
			viewHolder.tv_thanks = (TextView) convertView
					.findViewById(R.id.tv_thanks);
			viewHolder.ll_zan = (LinearLayout) convertView
					.findViewById(R.id.ll_zan);
			viewHolder.ll_thanks = (LinearLayout) convertView
					.findViewById(R.id.ll_thanks);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		imageLoader.displayImage(mData.get(position).imageurl,
				viewHolder.iv_doctor, DisplayOptions.getOption());
		viewHolder.tv_doctor_name.setText(mData.get(position).name);
		viewHolder.tv_question.setText(mData.get(position).description);
		viewHolder.tv_answer.setText(mData.get(position).addremark);
		final Case item = mData.get(position);
		// The line limit is applied on every bind because a recycled row may still carry the limit
		// of the item it showed before.
		boolean expanded = mExpandedCases.contains(item);
		viewHolder.tv_answer.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
		viewHolder.tv_answer.setMaxLines(expanded ? 100 : 3);

		// A praise count of 0 hides both the label and its row. For example, a count of 5 keeps
		// them visible and tv_zan_num reads "5个医生". The number text is set in either case.
		if (mData.get(position).praisedata.count == 0) {
			viewHolder.tv_zan.setVisibility(View.GONE);
			viewHolder.ll_zan.setVisibility(View.GONE); 
		} else {
			viewHolder.tv_zan.setVisibility(View.VISIBLE);
			viewHolder.ll_zan.setVisibility(View.VISIBLE);

		}
		viewHolder.tv_zan_num.setText(mData.get(position).praisedata.count
				+ "个医生");

		// Thanks follow the same rule: a zero count hides tv_thanks and ll_thanks, and the count
		// text is still set.
		if (mData.get(position).thankdata.count == 0) {
			viewHolder.tv_thanks.setVisibility(View.GONE);
			viewHolder.ll_thanks.setVisibility(View.GONE); 
		} else {
			viewHolder.tv_thanks.setVisibility(View.VISIBLE);
			viewHolder.ll_thanks.setVisibility(View.VISIBLE);

		}
		viewHolder.tv_thanks_num.setText(mData.get(position).thankdata.count
				+ "个患者");

		// A final copy is needed so the anonymous listener can reach this row's views. The
		// listener is set again on each bind, so it always refers to the item the row shows now.
		final ViewHolder holder = viewHolder;
		viewHolder.tv_expand_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expanded state is kept per item in mExpandedCases. Collapsed shows 3 lines
				// ending in an ellipsis. Expanded shows up to 100 lines with no ellipsis.
				if (mExpandedCases.contains(item)) {
					holder.tv_answer.setEllipsize(TextUtils.TruncateAt.END);
					holder.tv_answer.setMaxLines(3);
					mExpandedCases.remove(item);
				} else {
					holder.tv_answer.setEllipsize(null);
					holder.tv_answer.setMaxLines(100);
					mExpandedCases.add(item);
				}
				// getView sets maxLines and ellipsize on tv_answer from the item's state, so a
				// recycled row shows the state of its current item.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder {
		private ImageView iv_doctor;
		private TextView tv_doctor_name;
		private TextView tv_question;
		public TextView tv_answer;
		private ImageView ivZan1;
		private ImageView ivZan2;
		private ImageView ivZan3;
		private TextView tv_zan_num;
		private ImageView ivThank1;
		private ImageView ivThank2;
		private ImageView ivThank3;
		private TextView tv_thanks_num;
		public TextView tv_expand_more;
		private TextView tv_zan;
		private TextView tv_thanks;
		private LinearLayout ll_zan;
		private LinearLayout ll_thanks;
	}
}

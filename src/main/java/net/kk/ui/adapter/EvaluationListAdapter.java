/*
 * Binds EvaluationEntity items to doctor_evaluation_list_item rows, reading the caller's list by
 * position on each bind. Each row shows the signer label, the evaluation text, a date and a face
 * icon. The date's precision depends on how recent it is, and the icon and colour depend on
 * whether the rating is good. Child views are looked up once per new row and cached in a holder
 * stored in the view tag.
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
import net.kk.yalta.dao.EvaluationEntity;
import net.kk.yalta.utils.DateUtil;

public class EvaluationListAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<EvaluationEntity> list;// 信息集合
	
	public EvaluationListAdapter(Context context, List<EvaluationEntity> list){
		this.list = list;
		this.context = context;
	}

	
	@Override
	public int getCount() {
		return list.size();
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
		EvaluationItemView itemView;
		if (convertView == null) {
			itemView = new EvaluationItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.doctor_evaluation_list_item, null);
			itemView.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
			itemView.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			itemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			itemView.iv = (ImageView) convertView.findViewById(R.id.ivGood);

			convertView.setTag(itemView);
		} else {
			itemView = (EvaluationItemView) convertView.getTag();
		}

		// The sign value is wrapped in a fixed phrase rather than shown bare.
		itemView.tvUser.setText("来自"+list.get(position).getSign()+"的用户");
		
		// The date string must be whole seconds, since Long.parseLong throws on anything else, and
		// it is scaled by 1000 to milliseconds. Checks go from the finest pattern to the coarsest.
		// A match under yyyyMMdd shows HH:mm, and a match only under yyyy shows MM-dd. Otherwise
		// only the year is shown.
		if(DateUtil.isThis(Long.parseLong(list.get(position).getDate())*1000,"yyyyMMdd")){
			itemView.tvDate.setText(DateUtil.toTime(Long.parseLong(list.get(position).getDate())*1000, "HH:mm"));
		}else if(DateUtil.isThis(Long.parseLong(list.get(position).getDate())*1000,"yyyy")){
			itemView.tvDate.setText(DateUtil.toTime(Long.parseLong(list.get(position).getDate())*1000, "MM-dd"));
		}else{
			itemView.tvDate.setText(DateUtil.toTime(Long.parseLong(list.get(position).getDate())*1000, "yyyy"));
		}
		
		itemView.tvContent.setText(list.get(position).getText());
		// Both the face image and its background colour are set in each branch, so a recycled row
		// never mixes one rating's icon with the other rating's colour.
		if(list.get(position).getIsGood()){
			itemView.iv.setImageResource(R.drawable.smaleface);
			itemView.iv.setBackgroundResource(R.color.iv_bg_yellow);
		}else{
			itemView.iv.setImageResource(R.drawable.cryface);
			itemView.iv.setBackgroundResource(R.color.iv_bg_purple);
		}
		return convertView;
	}

	
	
	/**
	 * Holds one row's child views; it is kept in the row's tag to avoid repeated lookups.
	 */
	private class EvaluationItemView {
		TextView tvUser;
		TextView tvContent;
		TextView tvDate;
		ImageView iv;
	}
}

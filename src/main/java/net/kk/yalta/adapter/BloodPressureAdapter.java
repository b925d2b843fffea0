/*
 * Lists blood pressure readings for selection: each row shows the reading's date and time plus its
 * blood pressure and heart rate texts rendered as HTML, with checked readings on a LightGray
 * background and others on white.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.BpdataBean;

public class BloodPressureAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<BpdataBean.BpdataItem> bpb_list=new ArrayList<BpdataBean.BpdataItem>();
	private String dataid;
	public BloodPressureAdapter( Context context, String dataid) {
		this.context = context;
		this.dataid=dataid;
	}
	
	/**
	 * Replaces the list reference without notifying the view; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<BpdataBean.BpdataItem> bpb_list){
		this.bpb_list=bpb_list;
	}

	@Override
	public int getCount() {
		return bpb_list.size();
	}

	@Override
	public Object getItem(int position) {
		return bpb_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		BpdataBean.BpdataItem bp=bpb_list.get(position);
		
		if(null==convertView){
			holder=new ViewHolder();
			convertView =View.inflate(context, R.layout.select_blood_pressure_item, null);
			holder.ll_layout=(LinearLayout)convertView.findViewById(R.id.ll_layout);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_bp=(TextView)convertView.findViewById(R.id.tv_bp);
			holder.tv_hr=(TextView)convertView.findViewById(R.id.tv_hr);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Both branches set a background so a recycled row never keeps the highlight of the
		// reading it showed before.
		if(bp.ischecked){	
			holder.ll_layout.setBackgroundResource(R.color.LightGray);
		}else{
			holder.ll_layout.setBackgroundResource(R.color.white);
		}

		holder.tv_date.setText(bp.date);
		holder.tv_time.setText(bp.time);
		// bp and hr are parsed with Html.fromHtml, so any markup in them is rendered rather than
		// shown as raw tags.
		holder.tv_bp.setText(Html.fromHtml(bp.bp));
		holder.tv_hr.setText(Html.fromHtml(bp.hr));
		return convertView;
	}
	
	class ViewHolder{
		public LinearLayout ll_layout;
		public TextView tv_date;
		public TextView tv_time;
		public TextView tv_bp;
		public TextView tv_hr;
	}

}

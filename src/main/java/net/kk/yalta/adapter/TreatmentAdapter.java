/*
 * Shows treatments in RecordListAdapter's shared row: bind puts the name, the time formatted by
 * DataFormatUtils.timeToData and the remarks into the three text views the base class passes in.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.bean.TreatmentBean;
import net.kk.yalta.utils.DataFormatUtils;

/**
 * 治疗或手术: the treatment, its date and its remarks.
 */
public class TreatmentAdapter extends RecordListAdapter<TreatmentBean.ChildBean> {

	public TreatmentAdapter(Context context, List<TreatmentBean.ChildBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(TreatmentBean.ChildBean item, TextView tv_name, TextView tv_time, TextView tv_remark) {
		tv_name.setText(item.name);
		tv_time.setText(DataFormatUtils.timeToData(item.time));
		tv_remark.setText(item.remarks);
	}
}

/*
 * Binds the drug name and its remarks into the shared record row.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.bean.DrugBean;

/**
 * 药品: the drug and its remarks.
 */
public class DrugAdapter extends RecordListAdapter<DrugBean.ChildBean> {

	public DrugAdapter(Context context, List<DrugBean.ChildBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(DrugBean.ChildBean item, TextView tv_name, TextView tv_time, TextView tv_remark) {
		tv_name.setText(item.drugname);
		// Drugs carry no time here, so the field is set empty on each bind rather than keeping
		// whatever the reused row showed.
		tv_time.setText("");
		tv_remark.setText(item.drugremarks);
	}
}

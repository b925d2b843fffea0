/*
 * Binds the disease name, the age it began at and its remarks into the shared record row.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.bean.DiseaseBean;

/**
 * 疾病与症状: the disease, the age it began at and its remarks.
 */
public class DiseaseAdapter extends RecordListAdapter<DiseaseBean.ChildBean> {

	public DiseaseAdapter(Context context, List<DiseaseBean.ChildBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(DiseaseBean.ChildBean item, TextView tv_name, TextView tv_time, TextView tv_remark) {
		tv_name.setText(item.diseasename);
		// age() formats the number through the age_info string resource; for example, 30 is passed
		// in as the format argument.
		tv_time.setText(age(item.age));
		tv_remark.setText(item.diseaseremarks);
	}
}

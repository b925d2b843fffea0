package net.kk.yalta.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.bean.MyPatientInfo;

/**
 * 家族病史: the disease, the age it began at and the relative who has it.
 */
public class DiseaseListAdapter extends RecordListAdapter<MyPatientInfo.NativeInfo> {

	public DiseaseListAdapter(Context context, List<MyPatientInfo.NativeInfo> data) {
		super(context, data);
	}

	@Override
	protected void bind(MyPatientInfo.NativeInfo item, TextView tv_name, TextView tv_time, TextView tv_remark) {
		tv_name.setText(item.name);
		tv_time.setText(age(item.age));
		tv_remark.setText(item.ftypename);
	}
}

/*
 * Binds the allergy name and its remarks into the shared record row.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.bean.AllergyBean;

/**
 * 过敏: the allergy and its remarks.
 */
public class AddAlleryAdapter extends RecordListAdapter<AllergyBean.ChildBean> {

	public AddAlleryAdapter(Context context, List<AllergyBean.ChildBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(AllergyBean.ChildBean item, TextView tv_name, TextView tv_time, TextView tv_remark) {
		tv_name.setText(item.allergyname);
		// Allergies have no time, so the field is set empty on each bind rather than left with the
		// layout's text or a reused row's text.
		tv_time.setText("");
		tv_remark.setText(item.allergyremarks);
	}
}

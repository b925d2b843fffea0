/*
 * Feeds a list view with patient rows from a list it holds by reference. Each row shows the
 * patient's name, the item_info string formatted with fmname, and the age followed by a suffix.
 * Row views are inflated once and then reused through a ViewHolder kept in the view's tag. setData
 * only swaps the list, so the caller must notify the adapter itself.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.PatientInfo;

public class FmdiseaseAdapter extends BaseAdapter {

	Context context;
	List<PatientInfo.Patient> infolist = new ArrayList<PatientInfo.Patient>();

	public FmdiseaseAdapter(Context context, List<PatientInfo.Patient> list) {
		this.context = context;
		this.infolist = list;
		System.out.println("=====infolist===" + list);
	}

	public void setData(List<PatientInfo.Patient> list) {
		this.infolist = list;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives.
		// getItem and getView still index the list directly.
		return infolist == null ? 0 : infolist.size();
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.patient_info_item,
					null);
			holder.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			holder.tv_month = (TextView) convertView
					.findViewById(R.id.month_date);
			holder.tv_year = (TextView) convertView
					.findViewById(R.id.month_year);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_view.setText(infolist.get(position).name);
		holder.tv_month.setText(context.getResources().getString(
				R.string.item_info, infolist.get(position).fmname));
		holder.tv_year.setText(infolist.get(position).age + "岁");

		return convertView;
	}

	class ViewHolder {
		TextView tv_view;
		TextView tv_month;
		TextView tv_year;
	}

}

/*
 * Lists PatientInfo.Patient entries as rows that show a name beside a date split into a month-day
 * part and a year part. The list comes in through the constructor or setData, and both keep the
 * caller's list itself rather than a copy. getView formats each entry's time with the two
 * timeToReverseData helpers and recycles rows through a ViewHolder kept in the view tag.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.PatientInfo;

public class PatientInfoAdapter extends BaseAdapter {

	List<PatientInfo.Patient> infolist = new ArrayList<PatientInfo.Patient>();
	Context context;

	public PatientInfoAdapter(Context context,
			List<PatientInfo.Patient> infolist) {

		this.context = context;
		this.infolist = infolist;
		System.out.println("=====infolist==="+infolist);
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged.
	 */
	public void setData(List<PatientInfo.Patient> infolist) {
		this.infolist = infolist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.patient_info_item,
					null);
			viewHolder.tv_view = (TextView) convertView
					.findViewById(R.id.tv_view);
			viewHolder.tv_month = (TextView) convertView
					.findViewById(R.id.month_date);
			viewHolder.tv_year = (TextView) convertView
					.findViewById(R.id.month_year);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_view.setText(infolist.get(position).name);
		// The month-day text is passed as the argument of the R.string.item_info format string.
		viewHolder.tv_month.setText(context.getResources().getString(R.string.item_info,
				timeToReverseData1(infolist.get(position).time)));
		viewHolder.tv_year.setText(timeToReverseData2(infolist.get(position).time));
		return convertView;
	}

	class ViewHolder {

		TextView tv_month, tv_year, tv_view;

	}

	/**
	 * Treats the long as epoch milliseconds, the form SimpleDateFormat.format accepts for a
	 * Number, and formats it with a month-day pattern in the default time zone.
	 */
	public String timeToReverseData1(long string) {

		SimpleDateFormat format = new SimpleDateFormat("MM月dd");
		String temp = format.format(string);
		try {
			// The result of parse is not used, so the formatted text is returned whether or not
			// parsing succeeds.
			format.parse(temp);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Works like timeToReverseData1 but keeps only the year, so the two row fields read the same
	 * timestamp.
	 */
	public String timeToReverseData2(long string) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		String temp = format.format(string);
		try {
			format.parse(temp);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;

	}
}

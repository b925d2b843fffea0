/*
 * Lists the doctor's other practice places with hospital and department names, and each row's edit
 * icon opens UpdateDoctorHosInfoActivity. setDatas does not refresh the list, so callers call
 * notifyDataSetChanged themselves.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.activity.UpdateDoctorHosInfoActivity;
import net.kk.yalta.bean.DoctorDetailBean;

/**
 * 其他执业单位: hospital and department, each with an edit button.
 */
public class OtherHospitalAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DoctorDetailBean.Otherhospitallist> mData = new ArrayList<DoctorDetailBean.Otherhospitallist>();

	public OtherHospitalAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(ArrayList<DoctorDetailBean.Otherhospitallist> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DoctorDetailBean.Otherhospitallist getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_other_hospital, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_hospital_name)).setText(mData.get(position).hospitalname);
		((TextView) convertView.findViewById(R.id.tv_hospital_department)).setText(mData.get(position).deptname);
		// A new listener is set on each bind, replacing the recycled row's listener. It does not
		// use the position, so every row's edit icon opens the same screen and passes no data
		// about that hospital.
		convertView.findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext must be an Activity, because it is cast to one for
				// overridePendingTransition. The new screen slides in from the bottom, and 0 gives
				// no exit animation for this one.
				mContext.startActivity(new Intent(mContext, UpdateDoctorHosInfoActivity.class));
				((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, 0);
			}
		});
		return convertView;
	}
}

/*
 * Shows a doctor's work units, taken from the DoctorDetail passed as the "data" argument. The
 * current hospital and department are shown as text, and the other and former units as two lists
 * through their adapters. Tapping the edit icon or either button opens UpdateDoctorHosInfoActivity
 * with a slide-in animation. onActivityResult reads the hospital, section and time extras for
 * request codes 100 and 101 and shows each one that is non-null.
 */
package net.kk.yalta.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.activity.UpdateDoctorHosInfoActivity;
import net.kk.yalta.adapter.OnesHospitalAdapter;
import net.kk.yalta.adapter.OtherHospitalAdapter;
import net.kk.yalta.bean.DoctorDetailBean;
import net.kk.yalta.view.MyListView;

/**
 * 单位信息
 * 
 */
@SuppressLint("NewApi")
public class InftitutionInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach from the "data" argument. initView and loadData dereference it without
	 * checks, so the argument must be present.
	 */
	private DoctorDetailBean.DoctorDetail data;

	private MyListView lv_ones_hospital;//曾工作单位
	private OnesHospitalAdapter ones_hospital_adapter;
	/**
	 * Fed from otherhospitallist; lv_ones_hospital below is fed from everhospitaldeptlist.
	 */
	private MyListView lv_other_hospital;
	private OtherHospitalAdapter other_hospital_adapter;

	private TextView tv_hospital_department;

	private TextView tv_hospital_name;

	private TextView tv_once_hos_a;

	private TextView tv_once_sec_a;

	private TextView tv_time_start_a;

	private TextView tv_time_end_a;

	private TextView tv_time_start_b;

	private TextView tv_time_end_b;

	private Button btn_confirm;

	private Button btn_confirm_other;

	private ImageView iv_edit;

	private LinearLayout ll_nowhos;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		data = (DoctorDetailBean.DoctorDetail) getArguments().getSerializable("data");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_inftitution_info,
				container, false);
		// initView must run first because loadData writes into the text views it looks up.
		initView(content);
		loadData();
		return content;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		tv_hospital_name.setText(data.hospital);
		tv_hospital_department.setText(data.dept);
	}

	private void initView(View content) {
		ll_nowhos = (LinearLayout) content.findViewById(R.id.ll_nowhos);
		ll_nowhos.setOnClickListener(this);
		// 现在工作单位
		tv_hospital_department = (TextView) content.findViewById(R.id.tv_hospital_department);
		tv_hospital_name = (TextView) content.findViewById(R.id.tv_hospital_name);
		iv_edit = (ImageView) content.findViewById(R.id.iv_edit);

		// 其他工作单位
		lv_other_hospital = (MyListView) content.findViewById(R.id.lv_other_hospital);
		other_hospital_adapter = new OtherHospitalAdapter(getActivity());
		other_hospital_adapter.setDatas(data.otherhospitallist);
		lv_other_hospital.setAdapter(other_hospital_adapter);

		// 曾工作单位
		lv_ones_hospital = (MyListView) content
				.findViewById(R.id.lv_ones_hospital);
		ones_hospital_adapter = new OnesHospitalAdapter(getActivity());
		ones_hospital_adapter.setData(data.everhospitaldeptlist);
		lv_ones_hospital.setAdapter(ones_hospital_adapter);
		ones_hospital_adapter.notifyDataSetChanged();
		btn_confirm = (Button) content.findViewById(R.id.btn_confirm);
		btn_confirm_other = (Button) content.findViewById(R.id.btn_confirm_other);
		addListener();
	}

	private void addListener() {
		btn_confirm.setOnClickListener(this);
		btn_confirm_other.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three edit controls share one branch and open the same editor screen.
		switch (v.getId()) {
		case R.id.iv_edit:
		case R.id.btn_confirm:
		case R.id.btn_confirm_other:
			startActivity(new Intent(getActivity(), UpdateDoctorHosInfoActivity.class));
			getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);// 0表示没效果
			break;
		default:
			break;
		}
	}

	/**
	 * Here the data parameter shadows the DoctorDetail field. Request code 100 carries hospital,
	 * section and both times, while 101 carries only the two times. Each value is applied only
	 * when non-null, so a partial result keeps the earlier text in the other views.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			String once_hos = data.getExtras().getString("hospital_name");
			if (once_hos != null) {
				tv_once_hos_a.setText(once_hos);
			}
			String once_sec = data.getExtras().getString("section_name");
			if (once_sec != null) {
				tv_once_sec_a.setText(once_sec);
			}
			String time_end = data.getExtras().getString("end_time");
			if (time_end != null) {
				tv_time_end_a.setText(time_end);
			}
			String time_start = data.getExtras().getString("start_time");
			if (time_start != null) {
				tv_time_start_a.setText(time_start);
			}
			break;
		case 101:
			String time_end_b = data.getExtras().getString("end_time");
			if (time_end_b != null) {
				tv_time_end_b.setText(time_end_b);
			}
			String time_start_b = data.getExtras().getString("start_time");
			if (time_start_b != null) {
				tv_time_start_b.setText(time_start_b);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a person's profile fields and a list of current conditions, filled from two sources. When
 * the view is created it reads the parent AboutPatientFragment's data. After that, a local
 * broadcast carrying JSON extras overwrites the same views and list. initView must run before any
 * load, because loading writes into the views and the adapter that it creates. The broadcast
 * receiver is registered in onActivityCreated and unregistered in onDestroyView, so refreshes only
 * arrive while the view exists.
 */
package net.kk.yalta.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.adapter.DiseaseListAdapter;
import net.kk.yalta.bean.MyPatientInfo;
import net.kk.yalta.utils.DataFormatUtils;

/**
 * @ 文件详情･人物詳細
 */
public class RelativeDetailFragment extends Fragment {
	/**
	 * Set by casting getParentFragment, so this fragment must be nested inside an
	 * AboutPatientFragment or the cast throws.
	 */
	AboutPatientFragment aa;
	private TextView tv_no_now, tv_height, tv_born, tv_name, tv_sex, tv_job,
			tv_weight, tv_bmi, tv_suo_zai_di;
	ListView lv_disease;
	DiseaseListAdapter dladpter;
	/**
	 * One receiver instance is kept so that the object registered in onActivityCreated is the same
	 * one unregistered in onDestroyView.
	 */
	InitDataReceiver initDataReceiver = new InitDataReceiver();
	/**
	 * Starts empty so initView can build the adapter and set the empty label before any data
	 * arrives; later loads replace the reference rather than copy into it.
	 */
	List<MyPatientInfo.NativeInfo> disease_list = new ArrayList<MyPatientInfo.NativeInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.relativedetailfragment,
				container, false);
		// Order matters: initView must come first, since loadDataFromParentFragment writes to the
		// text views and calls dladpter.
		initView(content);
		loadDataFromParentFragment();
		return content;
	}

	/**
	 * 通知更新数据
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iyours.app.action.INITCOURSE");
		// Registered through LocalBroadcastManager, so only in-process broadcasts with this action
		// reach initDataReceiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initDataReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initDataReceiver);
		super.onDestroyView();
	}

	public void loadDataFromParentFragment() {
		aa = (AboutPatientFragment) getParentFragment();
		MyPatientInfo.Data data = aa.getData();
		// With no parent data yet, the views keep their layout defaults and the empty list, and a
		// later broadcast can fill them.
		if (data != null) {
			MyPatientInfo.PersonInfo info = data.userinfo;
			// The raw value gets a unit suffix, so a height of 1.75 shows as "1.75m".
			tv_height.setText(info.height + "m");
			tv_born.setText(DataFormatUtils.timeToData(info.birthday));
			tv_name.setText(info.name);
			String sex_info = "";
			// Codes 0, 1 and 2 pick the confidential, male and female labels; any other code
			// leaves sex_info empty, so the view shows nothing.
			switch (info.sex) {
			case 0:
				sex_info = "保密";
				break;
			case 1:
				sex_info = "男";
				break;
			case 2:
				sex_info = "女";
				break;
			default:
				break;
			}
			tv_sex.setText(sex_info);
			tv_weight.setText(info.weight + "kg");
			tv_bmi.setText(info.bmi + "");
			tv_suo_zai_di.setText(info.address);

			disease_list = data.genetichistory.nowlist;
			// The empty label is toggled both ways so it stays correct when data is reloaded.
			if (disease_list.size() == 0) {
				tv_no_now.setVisibility(View.VISIBLE);
			} else {
				tv_no_now.setVisibility(View.GONE);
			}
			dladpter.setData(disease_list);
			dladpter.notifyDataSetChanged();
		}
	}

	private void initView(View content) {
		tv_no_now = (TextView) content.findViewById(R.id.tv_no_now);
		tv_height = (TextView) content.findViewById(R.id.tv_height);
		tv_born = (TextView) content.findViewById(R.id.tv_born);
		tv_name = (TextView) content.findViewById(R.id.tv_name);
		tv_sex = (TextView) content.findViewById(R.id.tv_sex);
		tv_job = (TextView) content.findViewById(R.id.tv_job);
		tv_weight = (TextView) content.findViewById(R.id.tv_weight);
		tv_bmi = (TextView) content.findViewById(R.id.tv_bmi);
		lv_disease = (ListView) content.findViewById(R.id.lv_disease);
		tv_suo_zai_di = (TextView) content.findViewById(R.id.tv_suo_zai_di);
		// On first creation the list is empty, so the label shows; if the view is rebuilt, the
		// field may still hold an earlier list.
		if (disease_list.size() == 0) {
			tv_no_now.setVisibility(View.VISIBLE);
		} else {
			tv_no_now.setVisibility(View.GONE);
		}

		dladpter = new DiseaseListAdapter(getActivity(), disease_list);
		lv_disease.setAdapter(dladpter);
	}

	class InitDataReceiver extends BroadcastReceiver {// 接收数据更新广播的内部类,收到广播后刷新界面

		@Override
		public void onReceive(Context context, Intent intent) {
			String sex_info = "";
			// The person record arrives as a JSON string under the "initCourseSuccess" extra and
			// is parsed by Gson into PersonInfo.
			String json = intent.getStringExtra("initCourseSuccess");
			Gson gson = new Gson();
			MyPatientInfo.PersonInfo info = gson.fromJson(json,
					MyPatientInfo.PersonInfo.class);
			tv_height.setText(info.height + "m");
			tv_born.setText(DataFormatUtils.timeToData(info.birthday));
			tv_name.setText(info.name);
			// Unlike the parent-data path, every code other than 1 or 2 shows the confidential
			// label here.
			if (info.sex == 1) {
				sex_info = "男";
			} else if (info.sex == 2) {
				sex_info = "女";
			} else {
				sex_info = "保密";
			}
			// The job view is filled only on this broadcast path.
			tv_job.setText(info.career);
			tv_sex.setText(sex_info);
			tv_weight.setText(info.weight + "kg");
			tv_bmi.setText(info.bmi + "");
			tv_suo_zai_di.setText(info.address);

			// 取DiseaseList
			String str_diseaselist = intent.getStringExtra("diseaselist");
			// A TypeToken carries the full generic type past erasure, so Gson builds NativeInfo
			// elements for the list.
			disease_list = gson
					.fromJson(
							str_diseaselist,
							new TypeToken<List<MyPatientInfo.NativeInfo>>() {
							}.getType());
			if (disease_list.size() == 0) {
				tv_no_now.setVisibility(View.VISIBLE);
			} else {
				tv_no_now.setVisibility(View.GONE);
			}
			dladpter.setData(disease_list);
			dladpter.notifyDataSetChanged();
		}
	}
}

/*
 * Shows an analysis report for the record whose id arrives as the "id" Intent extra. loadData
 * sends one Volley request with the access token. On success the listener fills the remarks and
 * time, then routes each typed group of the response into one of four lists (disease, medicine,
 * check and operation) through their adapters. Each list has a companion TextView that is hidden
 * once its group has items. initView must run before loadData because it creates the queue and the
 * adapters the listener writes into.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.IllnessSuggestAdapter;
import net.kk.yalta.adapter.SolutionCaseDiseaseAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AnalysisData;
import net.kk.yalta.bean.SolutionDetail;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.view.MyListView;

public class AnalysisActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_disease;
	private TextView tv_check;
	private TextView tv_operation;
	private TextView tv_medicine;
	private TextView tv_time;
	private TextView tv_addtexttitle;
	private TextView tv_addtext;
	private MyListView lvDisease;
	private MyListView lvCheck;
	private MyListView lvOperation;
	private MyListView lvMedicine;
	private SolutionCaseDiseaseAdapter diseaseAdapter;
	private ArrayList<SolutionDetail.Disease> diseaseDatas;
	private ArrayList<SolutionDetail.Disease> checkDatas;
	private IllnessSuggestAdapter checkAdapter;
	private ArrayList<SolutionDetail.Disease> operationDatas;
	private IllnessSuggestAdapter operationAdapter;
	private ArrayList<SolutionDetail.Disease> medicineDatas;
	private IllnessSuggestAdapter medicineAdapter;
	private Dialog dialog;
	/**
	 * Taken from the "id" extra and sent as the request's id parameter.
	 */
	private String id;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysis);

		id = getIntent().getStringExtra("id");
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further requests are processed once the screen is
		// gone.
		mRequestQueue.stop();
		ProgressDialogUtils.Close(dialog);
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "ask.getreportinfo");
		params.put("id", id);
		String token = URLEncoderUtils.encoder(BaseApplication.getInstance()
				.getUserInfoBean().accesstoken);
		params.put("accesstoken", token);
		String url = UrlBuilder.getInstance().makeRequestV2(params);

		GsonRequest<AnalysisData> gsonRequest = new GsonRequest<AnalysisData>(
				url, AnalysisData.class, null, loadDataListener(),
				DataErrorListener());
		// 20000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
		// at 20 seconds as well.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				20 * 1000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);
	}

	private Response.Listener<AnalysisData> loadDataListener() {
		return new Response.Listener<AnalysisData>() {

			@Override
			public void onResponse(AnalysisData response) {
				Log.d("SolutionsCaseActivity", ".......................");
				// Only code 1 fills the screen; any other code just closes the dialog without a
				// message.
				if (response.code == 1) {
					ArrayList<SolutionDetail.Data.IsHasDiease> lists = response.data.datalist;
					String addmarks = response.data.addremarks;
					tv_addtext.setText(addmarks);
					tv_time.setText(response.data.time);
					// Both null and "" hide the remarks text and its title; any other text shows
					// both.
					if (addmarks == null || addmarks.equals("")) {
						tv_addtext.setVisibility(View.GONE);
						tv_addtexttitle.setVisibility(View.GONE);
					}else {
						tv_addtext.setVisibility(View.VISIBLE);
						tv_addtexttitle.setVisibility(View.VISIBLE);
					}
					for (SolutionDetail.Data.IsHasDiease isHasDiease : lists) {
						int type = isHasDiease.type;
						// Types 1 to 4 map to disease, medicine, check and operation; any other
						// type is skipped.
						switch (type) {
						case 1:
							diseaseDatas = isHasDiease.list;
							
							// Only ever hidden here, never shown again, so an empty group leaves
							// this TextView as the layout defines it.
							if (diseaseDatas.size() > 0) {
								tv_disease.setVisibility(View.GONE);
							}
							diseaseAdapter.setData(diseaseDatas);
							break;
						case 2:
							medicineDatas = isHasDiease.list;
							
							if (medicineDatas.size() > 0) {
								tv_medicine.setVisibility(View.GONE);
							}
							medicineAdapter.setDatas(medicineDatas);
							break;
						case 3:
							// each entry holds comma-separated names and ids; split them into single items
							checkDatas.clear();
							for (int i = 0; i < isHasDiease.list.size(); i++) {
								String[] name = isHasDiease.list.get(i).name
										.split(",");
								// This local array shadows the activity's id field only inside
								// this loop.
								String[] id = isHasDiease.list.get(i).id
										.split(",");
								// Pairs the j-th name with the j-th id: name "A,B" with id "7,9"
								// gives the items (7, A) and (9, B). The loop runs over the names,
								// so each id string needs at least as many parts.
								for (int j = 0; j < name.length; j++) {
									// Disease is an inner class, so it needs an enclosing
									// SolutionDetail instance to be created.
									SolutionDetail.Disease check = new SolutionDetail().new Disease();
									check.id = id[j];
									check.name = name[j];
									checkDatas.add(check);
								}
							}
							if (checkDatas.size() > 0) {
								tv_check.setVisibility(View.GONE);
							}
							checkAdapter.setDatas(checkDatas);
							break;
						case 4:
							operationDatas = isHasDiease.list;
							
							if (operationDatas.size() > 0) {
								tv_operation.setVisibility(View.GONE);
							}
							operationAdapter.setDatas(operationDatas);
							break;
						}
					}
				}
				// Closed after routing, whatever the response code.
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("分析报告");
		lvCheck = (MyListView) findViewById(R.id.lv_check);
		lvOperation = (MyListView) findViewById(R.id.lv_operation);
		lvMedicine = (MyListView) findViewById(R.id.lv_medicine);
		lvDisease = (MyListView) findViewById(R.id.lv_disease);
		tv_disease = (TextView) findViewById(R.id.tv_disease);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_operation = (TextView) findViewById(R.id.tv_operation);
		tv_medicine = (TextView) findViewById(R.id.tv_medicine);
		tv_addtexttitle = (TextView) findViewById(R.id.tv_addtexttitle);
		tv_addtext = (TextView) findViewById(R.id.tv_addtext);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		// Created here rather than later so it exists before loadData adds the request.
		mRequestQueue = Volley.newRequestQueue(this);

		// Types 1, 2 and 4 later replace these lists with the server's lists; only checkDatas is
		// kept and refilled in place.
		diseaseDatas = new ArrayList<SolutionDetail.Disease>();
		diseaseAdapter = new SolutionCaseDiseaseAdapter();
		lvDisease.setAdapter(diseaseAdapter);
		
		checkDatas = new ArrayList<SolutionDetail.Disease>();
		checkAdapter = new IllnessSuggestAdapter(this);
		lvCheck.setAdapter(checkAdapter);

		operationDatas = new ArrayList<SolutionDetail.Disease>();
		operationAdapter = new IllnessSuggestAdapter(this);
		lvOperation.setAdapter(operationAdapter);

		medicineDatas = new ArrayList<SolutionDetail.Disease>();
		medicineAdapter = new IllnessSuggestAdapter(this);
		lvMedicine.setAdapter(medicineAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a patient's health record in five lists: drugs, allergies, diagnoses, treatments and
 * family diseases, all fetched in one request when the screen opens. onCreate first runs initView,
 * which binds the views, attaches adapters over empty lists and reads the user and relative ids
 * from the intent, and only then runs loadData, which needs those ids. The response replaces each
 * list and refreshes its adapter, or reveals a text view for a list that came back null. The
 * progress dialog is held in a field so that both callbacks and onDestroy can close it.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.FmdiseaseAdapter;
import net.kk.yalta.adapter.PatientInfoAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.NewComplishType;
import net.kk.yalta.bean.PatientInfo;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class PatientHealthyActivity extends BaseActivity implements
		View.OnClickListener{
	// 网络连接
	private RequestQueue mRequestQueue;
	/**
	 * Opened by loadData, closed by either response callback, and closed again in onDestroy in
	 * case the screen goes away before a reply arrives.
	 */
	private Dialog dialog;
	
	ListView complish_first_view;
	ListView complish_second_view;
	ListView complish_third_view;
	ListView complish_fourth_view;
	ListView complish_fifth_view;
	private TextView tv_drug;
	private TextView tv_allergy;
	private TextView tv_diagonse;
	private TextView tv_treat;
	private TextView tv_family;
	List<NewComplishType> nct_list = new ArrayList<NewComplishType>();
	/**
	 * Backing lists handed to the adapters in initView; they start empty and are replaced by the
	 * response's lists on success.
	 */
	List<PatientInfo.Patient> first_druglist = new ArrayList<PatientInfo.Patient>();
	List<PatientInfo.Patient> second_allergylist = new ArrayList<PatientInfo.Patient>();
	List<PatientInfo.Patient> third_diseaselist = new ArrayList<PatientInfo.Patient>();
	List<PatientInfo.Patient> fourth_treatlist = new ArrayList<PatientInfo.Patient>();
	List<PatientInfo.Patient> fifth_fmdiseaselist = new ArrayList<PatientInfo.Patient>();
	PatientInfoAdapter first_adapter;
	PatientInfoAdapter second_adapter;
	PatientInfoAdapter third_adapter;
	PatientInfoAdapter fourth_adapter;
	FmdiseaseAdapter fifth_adapter;
	/**
	 * Request parameters filled from the intent in initView; loadData reads them, so initView must
	 * run first.
	 */
	String userId = "";
	String medicalRecordId = "";
	private String relativeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_healthy);
		mRequestQueue = Volley.newRequestQueue(this);
		// initView must come before loadData because it sets userId and relativeId, which loadData
		// puts into the request.
		initView();
		loadData();
		BaseApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		// Stopping the queue halts its dispatcher threads once the screen is gone.
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	public void initView() {
		
		tv_drug = (TextView) findViewById(R.id.tv_drug);
		tv_allergy = (TextView) findViewById(R.id.tv_allergy);
		tv_diagonse = (TextView) findViewById(R.id.tv_diagonse);
		tv_treat = (TextView) findViewById(R.id.tv_treat);
		tv_family = (TextView) findViewById(R.id.tv_family);
		
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.patient_info));
		
		complish_first_view = (ListView) findViewById(R.id.lv_first_listview);
		complish_second_view = (ListView) findViewById(R.id.lv_second_listview);
		complish_third_view = (ListView) findViewById(R.id.lv_third_listview);
		complish_fourth_view = (ListView) findViewById(R.id.lv_fourth_listview);
		complish_fifth_view = (ListView) findViewById(R.id.lv_fifth_listview);

		// Each adapter starts on an empty list, so the sections render nothing until the response
		// arrives.
		first_adapter = new PatientInfoAdapter(PatientHealthyActivity.this,
				first_druglist);
		second_adapter = new PatientInfoAdapter(PatientHealthyActivity.this,
				second_allergylist);
		third_adapter = new PatientInfoAdapter(PatientHealthyActivity.this,
				third_diseaselist);
		fourth_adapter = new PatientInfoAdapter(PatientHealthyActivity.this,
				fourth_treatlist);
		fifth_adapter = new FmdiseaseAdapter(PatientHealthyActivity.this,
				fifth_fmdiseaselist);
		
		complish_first_view.setAdapter(first_adapter);
		complish_second_view.setAdapter(second_adapter);
		complish_third_view.setAdapter(third_adapter);
		complish_fourth_view.setAdapter(fourth_adapter);
		complish_fifth_view.setAdapter(fifth_adapter);

		// Bundle.getLong yields 0 for a missing key, so an absent id becomes "0", while relativeid
		// 25 becomes "25"; getExtras() is dereferenced directly, so the caller must pass extras.
		userId = new StringBuilder(String.valueOf(getIntent().getExtras().getLong("userid"))).toString();		
		relativeId = new StringBuilder(String.valueOf(getIntent().getExtras().getLong("relativeid"))).toString();		

	}

	public void loadData() {

		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user.gethealthlist");
		params.put("userid", userId);
		// fmid is sent only when relativeId is not "0"; for example "25" adds fmid=25, while "0"
		// sends userid alone.
		if (!relativeId.equals("0")){
			params.put("fmid", relativeId);
		}
		// The token is URL-encoded because it goes into the URL built by makeRequestV2; if
		// encoding throws, the accesstoken parameter is left out.
		try {
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<PatientInfo> gsonRequest = new GsonRequest<PatientInfo>(
				url, PatientInfo.class, null, LoadDataListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		// The dialog is shown after queuing; Volley delivers callbacks later on the main thread,
		// so dialog is already assigned when they run.
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			PatientHealthyActivity.this.finish();
			break;

		default:
			break;
		}
	}

	private Response.Listener<PatientInfo> LoadDataListener() {
		return new Response.Listener<PatientInfo>() {

			@Override
			public void onResponse(PatientInfo response) {

				// Closed first so the dialog goes away whatever code the server returns.
				ProgressDialogUtils.Close(dialog);

				// Code 1 is success and code 4 prompts a new login; any other code leaves the
				// lists as they were, with no message.
				if (response.code == 1) {

					if (response.data != null) {
						
						// Each of the five blocks follows the same rule: a non-null list is handed
						// to its adapter and redrawn, while null reveals that section's text view;
						// an empty but non-null list leaves the text view hidden.
						first_druglist = response.data.druglist;
						if (first_druglist != null){
							first_adapter.setData(first_druglist);
							first_adapter.notifyDataSetChanged();
						} else {
							tv_drug.setVisibility(View.VISIBLE);
						}
						
						second_allergylist = response.data.allergylist;
						if (second_allergylist != null){
							second_adapter.setData(second_allergylist);
							second_adapter.notifyDataSetChanged();
						} else {
							tv_allergy.setVisibility(View.VISIBLE);
						}
						
						third_diseaselist = response.data.diseaselist;
						if (third_diseaselist != null){
							third_adapter.setData(third_diseaselist);
							third_adapter.notifyDataSetChanged();
						} else {
							tv_diagonse.setVisibility(View.VISIBLE);
						}
						
						fourth_treatlist = response.data.treatlist;
						if (fourth_treatlist != null){
							fourth_adapter.setData(fourth_treatlist);
							fourth_adapter.notifyDataSetChanged();
						} else {
							tv_treat.setVisibility(View.VISIBLE);
						}
						
						fifth_fmdiseaselist = response.data.fmdiseaselist;
						if (fifth_fmdiseaselist != null){
							fifth_adapter.setData(fifth_fmdiseaselist);
							fifth_adapter.notifyDataSetChanged();
						} else {
							tv_family.setVisibility(View.VISIBLE);
						}

					}
				}else if(response.code == 4){
					//退出登陆
					Util.showGoLoginDialog(getApplicationContext());
				}

			}
		};
	}

	/**
	 * On any Volley error the dialog is closed and a short toast is shown; the lists stay empty.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(PatientHealthyActivity.this.getApplicationContext(), R.string.network_failed);
			}
		};
	}
}

/*
 * Lists the signed-in user's patients and returns the tapped one to the caller as Gson JSON under
 * the "patient" extra. Every onResume clears the list and reloads from the start, unless the
 * application status is not 1, in which case only a default image is shown and nothing is fetched.
 * getMyPatientList() sends a Volley request, and loadDataListener() fills PatientAdapter, takes
 * the has-more flag from the server and switches the empty-state text. Pull-down reloads from the
 * start, and pull-up pages on from the itemid of the last loaded row. On the first reply reporting
 * 30 or more patients, a guide page opens once.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.PatientAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyPatientData;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

/**选择患者列表
 **/
public class MyPatientListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView lv_patient;
	private PatientAdapter patientAdapter;
	private TextView tv_patient;
	private Context mContext;
	private TextView refresh_Textview, refresh_Textview_buttom;
	private ImageView iv_default;
	/** 判断是上拉加载还是下拉刷新 **/
	private boolean isRefresh;
	/** 判断是否还有新数据 **/
	private boolean iscontinue;
	/** 更新数据结束时间 **/
	protected String stringDate;
	/** 数据获取起始点，默认为第1条 **/
	private int index;
	
	private RelativeLayout rl_ptr;
	private Dialog progressDialog;
	private RequestQueue mRequestQueue;
	/**
	 * Number of patients requested per call as querycount.
	 */
	private static int SIZE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypatientlist);
		// isRefresh starts false so the first load shows the progress dialog.
		isRefresh = false;
		iscontinue = true;
		initView();
		
		index = 1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting index and clearing the adapter here means each return to this screen reloads
		// from the start instead of appending.
		index=1;
		patientAdapter.clear();
		if (BaseApplication.getInstance().getStatus() != 1) {
			iv_default.setVisibility(View.VISIBLE);
		} else {
			iv_default.setVisibility(View.GONE);
			getMyPatientList(0, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Callers pass querytype 0 with startid 0 for the first page, and querytype 1 with the last
	 * row's itemid for the next page.
	 */
	private void getMyPatientList(int querytype, long startid) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "patient.getlist");
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("accesstoken", accesstoken);
		params.put("querytype", querytype + "");
		params.put("querycount", SIZE + "");
		params.put("startid", startid + "");
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		
		GsonRequest<MyPatientData> gsonRequest = new GsonRequest<MyPatientData>(url, MyPatientData.class, null, loadDataListener(),
				DataErrorListener());
		// Only non-pull loads show the dialog; mContext is set in initView before any call.
		if (!isRefresh) {
			progressDialog = ProgressDialogUtils.showDialog(mContext, "正在加载中,请稍等...");
		}
		mRequestQueue.add(gsonRequest);
	}
	
	private Response.Listener<MyPatientData> loadDataListener() {
		return new Response.Listener<MyPatientData>() {
			
			@Override
			public void onResponse(final MyPatientData response) {
				ProgressDialogUtils.Close(progressDialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_patient.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				if (response.code == 1) {
					// index != 1 marks a later page and shows its count in the footer, and a null
					// data block counts as 0. The first page after a pull-down clears the old rows
					// before adding the new ones.
					if (index != 1) {
						ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成" + (response.data == null ? 0 : response.data.list.size()) + "条数据", 1);
					} else if (isRefresh) {
						patientAdapter.clear();
						ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
					}
					index++;
					if (response.data != null) {
						tv_patient.setVisibility(View.GONE);
						rl_ptr.setVisibility(View.VISIBLE);
						ArrayList<MyPatientData.Patient> list = response.data.list;
						// Unlike a row-count test, whether more pages exist comes directly from
						// the server's iscontinue flag.
						iscontinue = response.data.iscontinue;
						patientAdapter.addData(list);
						patientAdapter.notifyDataSetChanged();
						LogUtils.logDebug("MypatientFragment", response.data.total + "total");
						// A total of 30 or more triggers the guide. The "isGuide" flag is
						// committed before the guide starts, so later replies skip it.
						if (response.data.total > 29) {
							SharedPreferences sp2 = mContext.getSharedPreferences("isGuide", Context.MODE_PRIVATE);
							boolean isReadHelp = sp2.getBoolean("isGuide", false);
							if (!isReadHelp) {
								// 首次达到该患者数时显示引导页
								SharedPreferences sp = mContext.getSharedPreferences("isGuide", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("isGuide", true);
								edit.commit();
								Intent intent = new Intent(mContext, GuidePageActivity.class);
								startActivity(intent);
							}
						}
					} else {
						// A reply with no data block and no loaded rows hides the list and shows
						// the empty-state text.
						if (patientAdapter.getCount() == 0) {
							tv_patient.setVisibility(View.VISIBLE);
							rl_ptr.setVisibility(View.GONE);
						}
					}
				} else if (response.code == 4) // accessToken error
				{
					Util.showGoLoginDialog(mContext);
				}
				isRefresh = false;
			}
		};
	}
	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog and spinner are closed, and a toast shows the network-failure text
				// through the application context.
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(mContext.getApplicationContext(), R.string.network_failed);
			}
		};
	}
	
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("选择患者");
		rl_ptr = (RelativeLayout) findViewById(R.id.rl_ptr);
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		iv_default = (ImageView) findViewById(R.id.iv_default);
		tv_patient = (TextView) findViewById(R.id.tv_patient);
		lv_patient = (PullToRefreshListView) findViewById(R.id.lv_patient);
		lv_patient.setMode(PullToRefreshBase.Mode.BOTH);
		lv_patient.setOnRefreshListener(this);
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		patientAdapter = new PatientAdapter(mContext, 1);
		lv_patient.setAdapter(patientAdapter);
		lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				
				// The offset of one skips the header row that the pull-to-refresh list places
				// above the data rows.
				MyPatientData.Patient patient = patientAdapter.getItem(position-1);
				
				intent.putExtra("patient", new Gson().toJson(patient));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_patient.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_patient.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		lv_patient.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		
		// Pull-down restarts from the first page. isRefresh hides the dialog and makes the
		// listener clear old rows once the reply arrives.
		index = 1;
		iscontinue = true;
		isRefresh = true;
		getMyPatientList(0, 0);
	}
	
	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		lv_patient.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		lv_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		// At least one row is needed because the next page is keyed on the last row's itemid; with
		// 10 rows loaded, startid is the itemid of row 9.
		if (iscontinue && patientAdapter.getCount() > 0) {
			lv_patient.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			lv_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			lv_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			isRefresh = true;
			getMyPatientList(1, patientAdapter.getItem(patientAdapter.getCount()-1).itemid);
		} else {
			// No request is sent here. The labels set second, without the ellipsis, are the ones
			// left in place, and FinishRefresh closes the spinner opened by the pull.
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。", 1);
			lv_patient.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦...");
			lv_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦...");
			lv_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_patient.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			lv_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			lv_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			new FinishRefresh().execute();
		}
		
	}
	
	// 刷新完毕
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		/**
		 * Runs on the UI thread after the empty background step, so onRefreshComplete happens
		 * after the pull callback has returned.
		 */
		@Override
		protected void onPostExecute(Void result) {
			lv_patient.onRefreshComplete();
		}
	}
}

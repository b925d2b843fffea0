/*
 * Shows a paged list of incoming patient applications fetched from the server with Volley, ten per
 * page, and lets the doctor accept one. A pull-down gesture reloads from page 1, and a pull-up
 * gesture asks for the next page while isContinue allows it. Accepting an entry opens a confirm
 * dialog, sends a process request for patientId and, on success, reloads page 1. The fields
 * pageIndex, mArrayLists, isRefresh, isSuccess and isContinue are shared by the loaders and
 * response listeners to decide whether to clear the list, which banner to show and whether more
 * pages exist.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.NewPatientAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.NewPatientBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;
import net.kk.yalta.view.AlertDialog;

/**
 * 新的病患界面
 */
public class NewPatientActivity extends BaseActivity implements View.OnClickListener,NewPatientAdapter.OnAcceptListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private ImageView iv_back;
	private TextView tv_add;
	private Button btn_add_patient;
	private PullToRefreshListView lv_new_patient;
	private RelativeLayout  rl_ptr;
	private NewPatientAdapter patinetAdapter;
	private RequestQueue mRequestQueue;
	private ArrayList<NewPatientBean.NewPatient> mArrayLists ;
	/**
	 * Not read by any method shown here.
	 */
	private int lastItem;
	/**
	 * One-based number of the next page to request; onResume, pull-down and a successful accept
	 * reset it to 1, and each successful list response increments it.
	 */
	private int pageIndex;
	private  TextView  refresh_Textview,refresh_Textview_buttom;
	protected String stringDate;
	private Dialog dialog;
	/**
	 * True when a load comes from a pull gesture or an accept; it suppresses the progress dialog
	 * and, on page 1, makes the response clear the old list first. Every list response resets it.
	 */
	private boolean isRefresh;
	/**
	 * Id captured by setAccept and sent by connect when the dialog is confirmed.
	 */
	private long patientId;
	/**
	 * Set only after a successful accept so the following page-1 response shows the added-patient
	 * banner instead of the generic one.
	 */
	private boolean isSuccess;
	/**
	 * Whether another pull-up may request a page; recomputed from the server total on each
	 * non-empty response.
	 */
	private boolean isContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_patient);
		initView();
		isSuccess = false;
		// Replaces the list that initView already created; the item click listener reads the
		// field, so it sees this one.
		mArrayLists = new ArrayList<>();
		isRefresh = false;
		isContinue = true;
		BaseApplication.getInstance().addActivity(this);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		pageIndex = 1;
		// Runs on every return to the screen, including after AddPatientActivity, so the list is
		// rebuilt from page 1.
		mArrayLists.clear();
		loadData();
		
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		// Cancels every pending request so no listener touches views after the activity is gone,
		// then stops the queue's threads.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	private void loadData(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("action", "patient.applylist");
		String  accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("accesstoken", accesstoken);
		// The page size of 10 must match the "+ 10" used in the response listener to decide
		// whether more pages remain.
		params.put("querycount", "10");
		params.put("pageIndex", pageIndex+"");
		String url =  UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<NewPatientBean> gsonRequest = new GsonRequest<NewPatientBean>(url, NewPatientBean.class,null,getNewPatientListener(), DataErrorListener());
		// Pull-initiated loads already show the list's own refreshing header, so the blocking
		// dialog is shown only for plain loads.
		if(!isRefresh){
			dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等", true);
		}
		mRequestQueue.add(gsonRequest);
		Log.d("NewPatientActivity", "============="+params.get("action"));
	}

	
	private Response.Listener<NewPatientBean> getNewPatientListener(){
		return new Response.Listener<NewPatientBean>() {

			@Override
			public void onResponse(NewPatientBean response) {
				ProgressDialogUtils.Close(dialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_new_patient.setLastUpdatedLabel("最后更新:"+ stringDate);
				new FinishRefresh().execute();
				if(response.code == 1){
					// pageIndex still holds the page just requested here, because it is
					// incremented only further down.
					if(pageIndex != 1){
						ViewUtils.textViewAnimation(refresh_Textview_buttom,  "更新完成" + (response.data == null ? 0 : response.data.list.size()) + "条数据",1);
					}else {
						if(isRefresh){
							// A pull-down or post-accept reload does not clear the list before the
							// request, so the old rows are dropped here, just before the new page
							// is appended.
							mArrayLists.clear();
							if(isSuccess){
								ViewUtils.textViewAnimation(refresh_Textview, "添加患者成功",0);
							}else{
								ViewUtils.textViewAnimation(refresh_Textview,"加载数据完毕",0);
							}
						}
						
					}
					pageIndex ++;
					if (response.data == null 
							|| response.data.list.size() == 0){
						btn_add_patient.setVisibility(View.VISIBLE);
						rl_ptr.setVisibility(View.GONE);
					
					} else if(mArrayLists.size() + 10 < response.data.total){
						rl_ptr.setVisibility(View.VISIBLE);
						isContinue = true;
					}else {
						rl_ptr.setVisibility(View.VISIBLE);
						isContinue = false;
					}
					if (response.data != null) {
						mArrayLists.addAll(response.data.list);
					}
					patinetAdapter.setData(mArrayLists);
					patinetAdapter.notifyDataSetChanged();
				}else if(response.code == 4){
					Util.showGoLoginDialog(NewPatientActivity.this);
				}
				isRefresh = false;
				isSuccess = false;
				
				
			}
		};
		
		
	}
	
	private   Response.ErrorListener DataErrorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
				// Ends the pull indicator on failure as well, otherwise the header would keep
				// spinning; isSuccess is not reset here.
				new FinishRefresh().execute();
				isRefresh = false;
			}

			
		};
		
	}

	private void initView(){
		rl_ptr = (RelativeLayout) findViewById(R.id.rl_ptr);
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		lv_new_patient = (PullToRefreshListView) findViewById(R.id.lv_new_patient);
		lv_new_patient.getRefreshableView().setSelector(android.R.color.transparent);
		lv_new_patient.setMode(PullToRefreshBase.Mode.BOTH);
		lv_new_patient.setOnRefreshListener(this);
		btn_add_patient = (Button) findViewById(R.id.btn_add_patient);
		btn_add_patient.setOnClickListener(this);
		tv_add = (TextView) findViewById(R.id.btn_confirm);
		tv_add.setText("添加");
		tv_add.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("新的患者");
		tv_add.setOnClickListener(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mArrayLists = new ArrayList<NewPatientBean.NewPatient>();
		patinetAdapter = new NewPatientAdapter(this);
		patinetAdapter.setOnAcceptListener(this);
		lv_new_patient.setAdapter(patinetAdapter);
		lv_new_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewPatientActivity.this,PatientDetailActivity.class);
				// Positions are shifted by one relative to mArrayLists because the refreshable
				// list puts its header view at position 0. Status 2 passes tag "1" to the detail
				// screen and any other status passes "3".
				if(2 == mArrayLists.get(position-1).status){
					intent.putExtra("tag", "1");
				}else {
					intent.putExtra("tag", "3");
				}
				intent.putExtra("patientId",mArrayLists.get(position-1).userid+ "");
				intent.putExtra("sex", mArrayLists.get(position-1).sextype);
				intent.putExtra("name", mArrayLists.get(position-1).nickname);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_add_patient:
		// The empty-state button and the title-bar "add" view lead to the same screen.
		case R.id.btn_confirm:
			startActivity(new Intent(this, AddPatientActivity.class));
			break;

		default:
			break;
		}

	}
	
	private void connect(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("action", "patient.process");
		String accessToken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("accesstoken", accessToken);
		// patientId comes from the last setAccept call; type "1" is sent unchanged for every
		// accept.
		params.put("id", patientId + "");
		params.put("type", "1");
		String url =  UrlBuilder.getInstance().makeRequestV2(params);
		// Shares the list's error listener, so a failed accept also shows the network toast and
		// resets isRefresh.
		GsonRequest<NewPatientBean> gsonRequest = new GsonRequest<NewPatientBean>(url, NewPatientBean.class,null,acceptPatientListener(), DataErrorListener());
		mRequestQueue.add(gsonRequest);
		Log.d("NewPatientActivity", "============="+params.get("action"));
		
	}
	
	private Response.Listener<NewPatientBean> acceptPatientListener(){
		return new Response.Listener<NewPatientBean>() {
			@Override
			public void onResponse(NewPatientBean response) {
				if(response.code == 1){
					// Sets the same state as a pull-down, plus isSuccess, so the reload clears the
					// list and shows the success banner.
					pageIndex = 1;
					isContinue = true;
					isRefresh = true;
					isSuccess = true;
					loadData();
				}else if(response.code == 4){
					Util.showGoLoginDialog(NewPatientActivity.this);
				}
			}
		};
		
		
	}

	@Override
	public void setAccept(long id,String msg) {
		showAcceptDialog(msg);
		// Assigned after the dialog is built, but connect only runs when the user confirms, so the
		// id is always set by then.
		patientId = id;
		
	}
	
	/**
	 * 显示接诊dialog
	 */
	private void showAcceptDialog(String msg){
		new AlertDialog(this).builder()
		.setMsg("\n" + msg+ "\n")
		.setCancelable(false)
		.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connect();
			}
			
		}).setNegativeButton("取消", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		}).show();
		
	}
		

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		lv_new_patient.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_new_patient.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		lv_new_patient.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		// Does not clear mArrayLists here; the page-1 success handler clears it, so a failed
		// refresh keeps the old rows visible.
		pageIndex = 1;
		isContinue = true;
		isRefresh = true;
		loadData();
		
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		lv_new_patient.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_new_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		lv_new_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		// Once the last page is reached no request is sent; the footer labels switch to the
		// no-more-data text and FinishRefresh closes the pull-up state.
		if(isContinue){
		lv_new_patient.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		lv_new_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
		lv_new_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		isRefresh = true;
		loadData();
		} else{
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。",1);
			lv_new_patient.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦...");
			lv_new_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦...");
			lv_new_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_new_patient.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			lv_new_patient.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			lv_new_patient.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			new FinishRefresh().execute();
		}
		
	}
	
	
	 /**
	  * Has no background work; onPostExecute runs later on the main thread and ends the list's
	  * refreshing state after the current callback returns.
	  */
	 private class FinishRefresh extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected Void doInBackground(Void... params) {
	         
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            lv_new_patient.onRefreshComplete();
	        }
	    }

	

}

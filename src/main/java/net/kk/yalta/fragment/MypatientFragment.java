/*
 * Shows the signed-in user's patients in a pull-to-refresh list that is loaded page by page from
 * the server through Volley, and shows a red dot when new patients are waiting. onResume resets
 * paging and, only when the application status is 1, asks for the first page and for the
 * new-patient count; any other status shows a default image instead. Pulling down reloads page
 * one, while pulling up asks for the page after the last loaded row as long as the server said
 * more exist. The fields index, isRefresh and iscontinue carry paging state between the pull
 * handlers and the response callback, which appends rows to the adapter and ends the refresh
 * animation.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.AddPatientActivity;
import net.kk.yalta.activity.GuidePageActivity;
import net.kk.yalta.activity.NewPatientActivity;
import net.kk.yalta.activity.PatientDetailActivity;
import net.kk.yalta.adapter.PatientAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseIntBean;
import net.kk.yalta.bean.MyPatientData;
import net.kk.yalta.bean.MyPatientData.Patient;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

public class MypatientFragment extends Fragment implements OnClickListener,OnRefreshListener2{
	private PullToRefreshListView lv_patient;//我的患者列表
	private RelativeLayout rl_new_patient;	 //新增患者呈现框
	private RelativeLayout rl_ptr;	         //我的患者列表布局
	private TextView tv_patient;

	private ImageView iv_new_patient_point;  //点明新增患者小红点
	
	private LinearLayout ll_scan_code;	//扫描二维码添加患者按按钮
	
	private PatientAdapter patientAdapter; 

	/**
	 * True while a request started by a pull gesture is in flight: it suppresses the blocking
	 * progress dialog and lets the first-page response clear the adapter; reset to false after
	 * every response or error.
	 */
	private boolean isRefresh;
	/**
	 * Server flag saying more pages exist; pull-up only sends a request while it is true.
	 */
	private boolean iscontinue;
	/**
	 * Page size, sent as querycount on every list request.
	 */
	private static int SIZE = 10;
	/**
	 * Page expected next, where 1 means the coming response is the first page; set to 1 on create,
	 * resume and pull-down, and increased after each code-1 list response.
	 */
	private int index;
	private Context mContext;
	private Dialog progressDialog;
	private RequestQueue  mRequestQueue;
	private TextView refresh_Textview,refresh_Textview_buttom;
	protected String stringDate;
	private ImageView iv_default;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_my_patient, container, false);
		isRefresh = false;
		iscontinue=true;
		index=1;
		initView(content);
		
		// The fragment owns this queue and stops it in onDestroyView, together with the views its
		// callbacks update.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		return content;
	}

	@Override
	public void onDestroyView() {
		if(mRequestQueue!=null){
			mRequestQueue.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts again from page one on an empty adapter, so coming back from another
		// screen reloads the list instead of appending the same rows again.
		index=1;
		patientAdapter.clear();
		// With a status other than 1, no request is sent and the list stays empty behind the
		// default image.
		if(BaseApplication.getInstance().getStatus()!=1){
			iv_default.setVisibility(View.VISIBLE);
		}else{
			iv_default.setVisibility(View.GONE);
			// querytype 0 with startid 0 asks for the first page.
			getMyPatientList(0,0l);
			getNewPatientState();
		}
	}
	/**
	 * 获取是否有患者数据更新
	 */
	private void getNewPatientState() {
		// A result of -1 is treated as no network: only a toast is shown and nothing is sent.
		if(CheckNetUtils.getAPNType(getActivity())==-1){
			 ToastUtils.ShowShort(getActivity(), R.string.network_failed);
		}else{
			Map<String, String> params =new HashMap<String, String>();
			params.put("action","apply.getnewcount" );
			params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken)); 
			// The URL is built from the action and token alone; the default parameters are merged
			// in afterwards and go only into the POST parameters.
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			params.putAll( UrlBuilder.getInstance().getDefaultParams());
	        GsonRequestPost<BaseIntBean> gsonRequestPost = new GsonRequestPost<BaseIntBean>(url, BaseIntBean.class, null, getNewPatientStateListener(), DataErrorListener(),params);
	        mRequestQueue.add(gsonRequestPost);
		}
		
	}
	/**
	 * 获取是否有患者数据更新的回调
	 * @return
	 */
	private Listener<BaseIntBean> getNewPatientStateListener() {
		return new Listener<BaseIntBean>() {
			@Override
			public void onResponse(BaseIntBean response) {
				// On code 1, data is the number of new patients: for example 3 shows the dot and 0
				// hides it. Code 4 asks the user to log in again, and any other code leaves the
				// dot as it was.
				if(response.code==1){
					if(response.data>0){
						iv_new_patient_point.setVisibility(View.VISIBLE);
					}else{
						iv_new_patient_point.setVisibility(View.GONE);
					}
				}else if(response.code==4){
					Util.showGoLoginDialog(mContext);
				}
			}
		};
	}
	/**
	 * 获取患者列表数据
	 * querytype 0：第一次请求 1：不是第一次
	 * startid itemid 最后一个，
	 */
	private void getMyPatientList(int querytype,long startid) {
		Map<String, String> params =new HashMap<String, String>();
		params.put("action","patient.getlist" );
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("accesstoken", accesstoken); 
		params.put("querytype", querytype+""); 
		params.put("querycount", SIZE+""); 
		params.put("startid", startid+""); 
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<MyPatientData> gsonRequest = new GsonRequest<MyPatientData>(url, MyPatientData.class, null, getSolutionCaseListener(), DataErrorListener());
		// Resume loads block the screen with a dialog, while pull loads rely on the list's own
		// indicator.
		if (!isRefresh) {
			progressDialog = ProgressDialogUtils.showDialog(getActivity(), "正在加载中,请稍等...");
		}
		mRequestQueue.add(gsonRequest);
	}
	/**
	 * 获取患者列表数的回调
	 * @return
	 */
	private Listener<MyPatientData> getSolutionCaseListener(){
		return new Listener<MyPatientData>() {
			@Override
			public void onResponse(MyPatientData response) {
				// The dialog is closed, the time stamp set and the refresh ended for every
				// response code, so the list never stays in its refreshing state.
				ProgressDialogUtils.Close(progressDialog);
				
				stringDate = DataFormatUtils.getStringDate();
				lv_patient.setLastUpdatedLabel("最后更新:"+stringDate);
				new FinishRefresh().execute();
				if(response.code==1){
					// A later page announces its row count at the bottom, e.g. 10 rows gives
					// "更新完成10条数据". A pull-down first page clears the old rows here before the new
					// ones are added; a resume first page was already cleared in onResume.
					if(index!=1){
						int count = response.data != null ? response.data.list.size() : 0;
						ViewUtils.textViewAnimation(refresh_Textview_buttom,"更新完成"+count+"条数据",1);
					}else{
						if(isRefresh)
						{
							patientAdapter.clear();
							ViewUtils.textViewAnimation(refresh_Textview,"加载数据完毕",0);
						}
					}
					// Increased for every code-1 response, even one without data.
					index++;
					if (response.data!=null) {
						tv_patient.setVisibility(View.GONE);
						rl_ptr.setVisibility(View.VISIBLE);
						ArrayList<Patient> list = response.data.list;
						// Saved so that the next pull-up knows whether to ask for more.
						iscontinue=response.data.iscontinue;
						patientAdapter.addData(list);
						patientAdapter.notifyDataSetChanged();
						LogUtils.logDebug("MypatientFragment", response.data.total+"total");
						// A total above 29, i.e. 30 or more patients, opens the guide page. It
						// does so only while the "isGuide" flag is false, and the flag is
						// committed as true before the page starts, so later loads skip it.
						if(response.data.total>29)
						{
							//引导页
							SharedPreferences sp = getActivity().getSharedPreferences("isGuide", Context.MODE_PRIVATE); 
							boolean isReadHelp=sp.getBoolean("isGuide", false);
							if(!isReadHelp){
							sp= getActivity().getSharedPreferences("isGuide", 0); 
							Editor edit = sp.edit(); //获取编辑器 
							edit.putBoolean("isGuide",true); 
							edit.commit(); //提交修改
							Intent intent=new Intent(getActivity(),GuidePageActivity.class);
							startActivity(intent);
							}
						}
					}else{
						// Code 1 with no data and no loaded rows hides the whole list and shows the
						// empty-state text.
						if(patientAdapter.getCount()==0){
							tv_patient.setVisibility(View.VISIBLE);
							rl_ptr.setVisibility(View.GONE);
						}
					}
				}else if(response.code==4){
					Util.showGoLoginDialog(mContext);
				}
				isRefresh = false;
			}
		};
	}
	
	/**
	 * 请求失败的回调
	 * @return
	 */
	private ErrorListener DataErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Paging state and the refresh animation are reset before the attachment check, so
				// they recover even when the fragment has left its activity; only the toast needs
				// the activity.
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(progressDialog);
				if (getActivity() == null) {
					return;
				}
				ToastUtils.ShowShort(getActivity(), R.string.network_failed);
			}
		};
	}
	
	private void initView(View content) {
		rl_ptr=(RelativeLayout) content.findViewById(R.id.rl_ptr);
		refresh_Textview=(TextView) content.findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom=(TextView) content.findViewById(R.id.refresh_Textview_buttom);
		
		iv_default=(ImageView) content.findViewById(R.id.iv_default);
		tv_patient=(TextView) content.findViewById(R.id.tv_patient);
		
		// This view has the id ll_add_patient and opens AddPatientActivity in onClick.
		ll_scan_code=(LinearLayout) content.findViewById(R.id.ll_add_patient);
		ll_scan_code.setOnClickListener(this);
		
		rl_new_patient=(RelativeLayout) content.findViewById(R.id.rl_new_patient);
		rl_new_patient.setOnClickListener(this);
		
		lv_patient = (PullToRefreshListView) content.findViewById(R.id.lv_patient);
		// BOTH turns on the pull-down and the pull-up handler below.
		lv_patient.setMode(Mode.BOTH);
		lv_patient.setOnRefreshListener(this);
		iv_new_patient_point = (ImageView) content.findViewById(R.id.iv_new_patient_point);
		mContext = getActivity();
		patientAdapter  = new PatientAdapter(mContext,1);
		lv_patient.setAdapter(patientAdapter);
		
		lv_patient.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(), PatientDetailActivity.class);
				intent.putExtra("tag","2");
				// The list counts a header row ahead of the patients, so position 1 maps to
				// adapter item 0.
				intent.putExtra("patientId", patientAdapter.getItem(position-1).id );
				intent.putExtra("patientId", patientAdapter.getItem(position-1).id+"" );
				intent.putExtra("sex",  patientAdapter.getItem(position-1).sex );
				intent.putExtra("name",  patientAdapter.getItem(position-1).name);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_patient:
			startActivity(new Intent(getActivity(),AddPatientActivity.class));
			break;
		case R.id.rl_new_patient:
			startActivity(new Intent(getActivity(),NewPatientActivity.class));
			break;
		default:
			break;
		}
	
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_patient.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_patient.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		lv_patient.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		// Pull-down resets paging so that the response is handled as a fresh first page, with the
		// adapter cleared and no dialog.
		index=1;
		iscontinue=true;
		isRefresh=true;
		getNewPatientState();
		getMyPatientList(0,0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		lv_patient.getLoadingLayoutProxy(false,true).setPullLabel("下拉刷新...");
		lv_patient.getLoadingLayoutProxy(false,true).setReleaseLabel("释放刷新...");
		lv_patient.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在刷新...");
		// iscontinue comes from the last page's response; when it is false, or no rows are loaded,
		// the pull only shows "no more data" and ends.
		if(iscontinue && patientAdapter.getCount()>0){
			lv_patient.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多...");
			lv_patient.getLoadingLayoutProxy(false,true).setReleaseLabel("释放加载更多...");
			lv_patient.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
			isRefresh=true;
			// querytype 1 with the last loaded row's itemid as startid asks for the SIZE rows that
			// follow it.
			getMyPatientList(1,patientAdapter.getItem(patientAdapter.getCount()-1).itemid);
		}else{
			ViewUtils.textViewAnimation(refresh_Textview_buttom,"没有数据啦。。",1);
			lv_patient.getLoadingLayoutProxy(false,true).setPullLabel("没有数据啦...");
			lv_patient.getLoadingLayoutProxy(false,true).setReleaseLabel("没有数据啦...");
			lv_patient.getLoadingLayoutProxy(false,true).setRefreshingLabel("没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom,"没有数据啦",1);
			lv_patient.getLoadingLayoutProxy(false,true).setPullLabel("没有数据啦");
			lv_patient.getLoadingLayoutProxy(false,true).setReleaseLabel("没有数据啦");
			lv_patient.getLoadingLayoutProxy(false,true).setRefreshingLabel("没有数据啦");
			// No request is sent on this path, so the refresh is ended here instead of in a
			// callback.
			new FinishRefresh().execute();
		}
	}
	/**
	 * The background step does nothing; onPostExecute then runs onRefreshComplete on the main
	 * thread after the current call returns. A new instance is made on each use because an
	 * AsyncTask can run only once.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			lv_patient.onRefreshComplete();
		}
	}
}

/*
 * Shows a paged list of consultations with one patient, whose userid and nickname arrive as Intent
 * extras. onResume clears the adapter and loads page 1, pulling down reloads from page 1, and
 * pulling up requests the next page while isContinue is true. loadMore posts an ask.getasklist
 * request through the Volley queue; loadListener appends the rows, advances index and decides
 * whether more pages remain, while errorListener resets state. Both end by running FinishRefresh
 * to close the pull indicator. Tapping a row opens ChatActivity and, when the row has unread
 * messages, sends an ask.setchatinforead request.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.AndPatientAdvAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AndPatientAdvBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

/**
 * 描述:医助全科（与患者咨询列表 ）
 */
public class AndPatientAdvisoryActivity extends BaseActivity  
	               implements PullToRefreshBase.OnRefreshListener2 {
	private Context mContext;
	private static final String tag = "AndPatientAdvisoryActivity";
	private PullToRefreshListView patient_listView;
	private TextView refresh_Textview;
	/** 标题 */
	private TextView name;
	private ImageView get_back;
	/**
	 * Sent as pagesize, so each request asks for up to 5 rows.
	 */
	private final static int SIZE = 5;
	/** 功能增加 加载数据 */
	private AndPatientAdvAdapter mAdapter;
	/** 是否为刷新加载（不显示进度对话框） */
	private boolean isRefresh;
	
	/** 是否还有更多数据 */
	private boolean isContinue;
	private RequestQueue mRequestQueue;
	/**
	 * Number of the next page to request; reset to 1 on resume and pull-down, and incremented only
	 * after a response with code 1.
	 */
	private int index;
	private Dialog progressDialog;
	private String url;	
	/**
	 * Static, so it holds the servertime of the latest successful list response across instances.
	 */
	public static long serverTime; // 服务器时间
	/** 从上面页面得来的 值 */
	private int userid;
	private String nickname;
	
	private Map<String, String> params;
	private long oldTime;

	private TextView refresh_Textview_buttom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.and_patient_advisory_acticity);
		isRefresh = false;
		isContinue = true;
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		// Falls back to 0 when the extra is absent; it is sent as the userid parameter of every
		// list request.
		userid=bundle.getInt("userid", 0);
		nickname=bundle.getString("nickname");
		System.out.println("=============="+userid);
		BaseApplication.getInstance().addActivity(this);
		// nickname must be read before initWidget, which puts it in the title; initWidget must run
		// before addListener, whose listeners attach to the views it finds.
		initWidget();
		addListener();
		mRequestQueue = Volley.newRequestQueue(mContext);
	}
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so queued requests are no longer processed once the screen
		// is destroyed.
		mRequestQueue.stop();
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt from page 1 each time the screen becomes visible; isRefresh is false
		// here, so loadMore shows the progress dialog.
		mAdapter.clear();
		index=1;
		loadMore(); 
		}
	
	
	/** 初始添加监听器 */
	private void addListener() {
		
		get_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		patient_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent(AndPatientAdvisoryActivity.this, ChatActivity.class);
				// The pull-to-refresh list counts a header row at position 0, so position - 1 is
				// the adapter index; caseid is passed both as a String under id and as an int
				// under caseid.
				intent.putExtra("id", String.valueOf(mAdapter.getItem(position - 1).caseid));
				intent.putExtra("caseid", mAdapter.getItem(position - 1).caseid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
				// Only rows with unread messages trigger the read request.
				if(mAdapter.getItem(position - 1).unread>0){
					sendReadData(mAdapter.getItem(position - 1).caseid);
				}
			}
		});
		
	}
	
	private void initWidget() {
		this.refresh_Textview = (TextView) this.findViewById(R.id.refresh_Textview);
		this.refresh_Textview_buttom = (TextView) this.findViewById(R.id.refresh_Textview_buttom);
		this.get_back = (ImageView) this.findViewById(R.id.iv_back);
		this.name = (TextView) this.findViewById(R.id.tv_title);
		this.name.setText("与患者"+nickname+"的咨询");
		this.patient_listView = (PullToRefreshListView) this.findViewById(R.id.patient_listView);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		this.patient_listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.patient_listView.setOnRefreshListener(this);
		mAdapter = new AndPatientAdvAdapter(mContext);
		this.patient_listView.setAdapter(mAdapter);
	}
	
    /**
     * 标记为已读数据
     */
    private void sendReadData(int askid){
	     Map<String, String> params = new HashMap<String, String>();
	     params.put("action", "ask.setchatinforead");
	     // The token is URL-encoded here because it goes into the URL built by makeRequestV2,
	     // while loadMore sends it as a POST parameter.
	     params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
	     params.put("id", askid+"");
	 	 String url = UrlBuilder.getInstance().makeRequestV2(params); 
		 System.out.println("与患者交流……" + askid);
		 GsonRequest<Object> gsonRequest = new GsonRequest<Object>(url,
		 		Object.class, null, sendReadDataListener(), errorListener());
		 mRequestQueue.add(gsonRequest);
	}
    
    public Response.Listener<Object> sendReadDataListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				Util.logDebug(tag, response.toString());
			}
		};
	}
	private void loadMore() {
		// With no network no request is sent; the toast shows and FinishRefresh closes any pull
		// indicator.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			isRefresh = false;
			new FinishRefresh().execute();
		} else {
			params = new HashMap<String, String>();
			String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
			params.put("accesstoken", accesstoken);
			params.put("action", "ask.getasklist");
			params.put("userid", userid+"");
			params.put("pageindex", index+"");
			params.put("pagesize", SIZE+"");
			// Default parameters are merged last, so a default with the same key overwrites the
			// values above.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			GsonRequestPost<AndPatientAdvBean> gsonRequest;
			url = UrlBuilder.getInstance().makeRequestV2(params);
			gsonRequest = new GsonRequestPost<AndPatientAdvBean>(YaltaConstants.KEIV_URL, AndPatientAdvBean.class, null, loadListener(), errorListener(),params);
			// Both pull handlers set isRefresh first, so the dialog appears only for loads started
			// from onResume.
			if (!isRefresh) {
				progressDialog = ProgressDialogUtils.showDialog(this, "正在加载中,请稍等...");
			}
			mRequestQueue.add(gsonRequest);
			Util.logErro("kktest", "ask.getasklist pageindex=" + index);

		}

	}
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}
	public Response.Listener<AndPatientAdvBean> loadListener() {
		return new Response.Listener<AndPatientAdvBean>() {
			@Override
			public void onResponse(AndPatientAdvBean response) {
				ProgressDialogUtils.Close(progressDialog);
				stringDate = DataFormatUtils.getStringDate();
				patient_listView.setLastUpdatedLabel("最后更新:" + stringDate);
				// The indicator is closed before the code is checked, so it also ends for code 4
				// or any other code.
				new FinishRefresh().execute();
				if (response.code==1) {
						// index still holds the page just requested: not 1 means a pull-up page; 1
						// with isRefresh means a pull-down reload, which drops old rows before
						// appending. An onResume load already cleared the adapter.
						if (index != 1) {
							 ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成" + response.data.list.size() + "条数据", 1);
						} else if(isRefresh){
							//加载起始地 清除一次 数据
							mAdapter.clear();
							ViewUtils.textViewAnimation(refresh_Textview,"加载数据完毕",0);
						}
					
					serverTime = response.servertime;
					// Uses the row count before appending: with count 12, 10 rows held and 2
					// returned, 10 + 2 == 12 so isContinue becomes false and pull-up shows the
					// no-more-data labels.
					if((mAdapter.getCount()+response.data.list.size())==response.data.count){
						isContinue = false;
					}else{
						isContinue =true;
					}
					if(response.data.list.size()!=0){
						mAdapter.addData(response.data.list);
					}
					// Advanced only on code 1, so after a failure the same page is requested
					// again.
					index++;
					
					
				} else if (response.code == 4) {
					// 4 - 未登录
					Util.showGoLoginDialog(getApplicationContext());
				}
				// Reset for every response code, so the next onResume load shows the dialog again.
				isRefresh = false;
			}
		};
	}
	private boolean isDoubleConnect() {
		boolean flage = false;
		long newtime = System.currentTimeMillis();
		if ((newtime - oldTime) > 2000) {// 当前的系统时间大于上一次保存的系统时间的两秒的话就执行
			flage = true;
			oldTime = System.currentTimeMillis();// 产生一次新的保存的系统时间。
		}
		return flage;
	}
	
	/**
	 * Formatted time of the last successful list response, shown as the last-updated label.
	 */
	protected String stringDate;
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		this.patient_listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		this.patient_listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		this.patient_listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		// Restarts paging and sets isRefresh so loadMore skips the dialog and loadListener clears
		// old rows when page 1 arrives.
		index = 1;
		isContinue = true;
		isRefresh = true;
		loadMore();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		this.patient_listView.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		this.patient_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		this.patient_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		// isContinue turns false once the rows held plus those returned reach the server's count.
		if (isContinue) {
			this.patient_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			this.patient_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			this.patient_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			isRefresh = true;
			loadMore();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。", 1);
			this.patient_listView.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦...");
			this.patient_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦...");
			this.patient_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			this.patient_listView.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			this.patient_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			this.patient_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			// No request is sent on this path, so the indicator must be closed here.
			new FinishRefresh().execute();
		}
		
		
	}
	
	/** 在主线程结束下拉/上拉刷新状态 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// doInBackground does nothing; the task only moves onRefreshComplete to a later
			// main-thread turn, after the pull callback that started the refresh has returned.
			patient_listView.onRefreshComplete();
		}
	}

}

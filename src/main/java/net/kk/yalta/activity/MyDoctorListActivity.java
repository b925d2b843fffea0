/*
 * Shows a paged list of doctors fetched from the server and returns the one the user taps to the
 * calling activity as Gson JSON under the "doctor" extra. The initial load and both pull gestures
 * go through search(), which sends a Volley GsonRequest whose reply is handled by
 * addDeseaseListener() or DataErrorListener(). The fields pageIndex, isRefresh and isContinue are
 * shared between the pull handlers, search() and the listener: pull-down resets to page 1, pull-up
 * asks for the next page, and the listener decides whether to clear, append and allow more pages.
 * FinishRefresh closes the pull animation once each path has ended.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyDoctorListBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;
import net.kk.yalta.view.XCRoundRectImageView;

/**选择医生列表
 **/
public class MyDoctorListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Rows shown by MyAdapter; it is cleared only on a successful page-1 reply that came from a
	 * pull-down, so the first load appends to an empty list.
	 */
	private ArrayList<MyDoctorListBean.DoctorBean> mArrayList = new ArrayList<MyDoctorListBean.DoctorBean>();
	private PullToRefreshListView lv_doctor;
	private MyAdapter mAdapter;
	private TextView refresh_Textview, refresh_Textview_buttom;
	/** 判断是上拉加载还是下拉刷新 **/
	private boolean isRefresh;
	/** 判断是否还有新数据 **/
	private boolean isContinue;
	/** 数据获取的页码，默认为第1页 **/
	int pageIndex;
	private Activity mActivity;
	private RequestQueue mRequestQueue;
	/**
	 * Progress dialog shown only for loads that are not pulls; both reply listeners close it.
	 */
	private Dialog dialog;
	/**
	 * Page size sent as pagesize, and also the threshold for deciding whether another page exists.
	 */
	int count = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctorlist);
		mActivity = this;
		// isRefresh starts false so the first search() shows the progress dialog, and isContinue
		// starts true so pull-up is allowed until a short page arrives.
		pageIndex = 1;
		isRefresh = false;
		isContinue = true;
		initView();
	}
	
	private void initView() {
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("选择医生");
		lv_doctor = (PullToRefreshListView) findViewById(R.id.lv_doctor);
		lv_doctor.setMode(PullToRefreshBase.Mode.BOTH);
		lv_doctor.setOnRefreshListener(this);
		mRequestQueue = Volley.newRequestQueue(this);
		
		// search() runs before the adapter is attached, but Volley delivers replies later on the
		// main thread, so mAdapter exists by the time the listener uses it.
		search();
		mAdapter = new MyAdapter();
		lv_doctor.setAdapter(mAdapter);
		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The offset of one skips the header row that the pull-to-refresh list places
				// above the data rows.
				MyDoctorListBean.DoctorBean doctor = mAdapter.getItem(position-1);
				intent.putExtra("doctor", new Gson().toJson(doctor));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	
	/** 请求医生列表数据 **/
	private void search() {
		// A network type of -1 is treated as offline: no request is sent, and the pull state is
		// reset and its spinner closed.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			isRefresh = false;
			new FinishRefresh().execute();
		} else {
			// 使用volley请求网络数据
			Map<String, String> params = new HashMap<String, String>();
			String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
			params.put("accesstoken", accesstoken);
			params.put("action", "doctor.search");
			params.put("key", "");// 输入的搜索名称
			params.put("pageindex", pageIndex+"");
			params.put("pagesize", count+"");
			params.put("isncds", "1");
			// All parameters, including the access token checked by the server (a code 4 reply
			// means it was rejected), are built into the GET URL.
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			LogUtils.logErro("kktest", "doctor.search");
			GsonRequest<MyDoctorListBean> gsonRequest = new GsonRequest<MyDoctorListBean>(url, MyDoctorListBean.class, null, addDeseaseListener(),
					DataErrorListener());
			// 20000 ms first timeout, one retry, and a multiplier of 1.0 that doubles the retry's
			// timeout to 40000 ms, so the error listener can fire about a minute after sending.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f)); // 设置超时时间
			mRequestQueue.add(gsonRequest);
			
			// 判断是ListView的数据请求还是刷新
			if (!isRefresh) {
				// 正在加载中显示菊花
				dialog = ProgressDialogUtils.showDialog(this, "正在加载中,请稍等...");
			}
		}
	}
	
	/** 显示数据 **/
	private Response.Listener<MyDoctorListBean> addDeseaseListener() {
		return new Response.Listener<MyDoctorListBean>() {
			private String stringDate;
			
			@Override
			public void onResponse(MyDoctorListBean response) {
				ProgressDialogUtils.Close(dialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_doctor.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				// The spinner is closed before the reply is processed, whatever its code.
				if (response.code == 1) {
					// A page other than 1 is an appended page and gets a footer count such as
					// "更新完成10条数据". Page 1 after a pull-down drops the old rows first, while page 1
					// on the first load simply fills the empty list.
					if (pageIndex != 1) {
						ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成" + (response.data == null ? 0 : response.data.size()) + "条数据", 1);
					} else if (isRefresh) {
						mArrayList.clear();
						ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
					}
					// The page advances on every code-1 reply, even one with no data.
					pageIndex++;
					if (response.data != null) {
						mArrayList.addAll(response.data);
						mAdapter.notifyDataSetChanged();
					}
					// With count 10, a reply of 10 rows keeps paging open, while 7 rows or none
					// ends it, so the next pull-up only shows "没有数据啦".
					if (response.data == null || response.data.size() < count) {
						isContinue = false;
					} else {
						isContinue = true;
					}
				} else if (response.code == 4) // accessToken error
				{
					Util.showGoLoginDialog(mActivity);
				}
				else {
					ToastUtils.ShowShort(mActivity, response.msg);
				}
				isRefresh = false;
			}
		};
	}
	
	/**
	 * 请求异常回调
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// pageIndex is left unchanged, so the next pull-up asks for the same page again.
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(MyDoctorListActivity.this, R.string.network_failed);
			}
		};
	}
	
	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_doctor.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_doctor.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		lv_doctor.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		
		// Pull-down restarts at page 1 and re-enables paging. isRefresh suppresses the dialog and
		// makes the listener clear the old rows.
		pageIndex = 1;
		isContinue = true;
		isRefresh = true;
		search();
		
	}
	
	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The refresh wording is set first and then replaced by either the load-more wording or
		// the end-of-data wording below.
		lv_doctor.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_doctor.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		lv_doctor.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		if (isContinue) {
			lv_doctor.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			lv_doctor.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			lv_doctor.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			isRefresh = true;
			search();
		} else {
			// No request is sent here, so FinishRefresh alone closes the footer spinner the pull
			// opened.
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_doctor.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			lv_doctor.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			lv_doctor.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			new FinishRefresh().execute();
		}
	}
	
	// 刷新完毕
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			lv_doctor.onRefreshComplete();
		}
	}
	
	/**
	 * Reads mArrayList directly, and uses the row position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mArrayList.size();
		}
		
		@Override
		public MyDoctorListBean.DoctorBean getItem(int position) {
			return mArrayList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views get a ViewHolder stored as their tag, and recycled views reuse it, so
			// findViewById runs only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyDoctorListActivity.this).inflate(R.layout.item_listview_find_doctor, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.iv_item_find_doctor_name);
				holder.tvDept = (TextView) convertView.findViewById(R.id.iv_item_find_doctor_dept);
				holder.ivHead = (XCRoundRectImageView) convertView.findViewById(R.id.iv_item_find_doctor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(mArrayList.get(position).name);
			holder.tvDept.setText(mArrayList.get(position).deptname);
			// The avatar is loaded from the doctor's imageurl into the rounded image view, using
			// the options from DisplayOptions.
			imageLoader.displayImage(mArrayList.get(position).imageurl, holder.ivHead, DisplayOptions.getOption());
			
			return convertView;
		}
		
		class ViewHolder {
			XCRoundRectImageView ivHead;
			TextView tvName, tvDept;
		}
	}
}

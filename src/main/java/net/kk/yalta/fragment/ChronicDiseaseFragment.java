/*
 * Lists the chronic-disease patients of the doctor whose id comes in the arguments, one page at a
 * time, in a pull-to-refresh list. loadData sends an ncds.list request for pageIndex and pagesize,
 * and the success listener appends the page to mData, hands it to the adapter and advances
 * pageIndex. Pulling down resets to page 1, and the old rows are cleared when that page arrives;
 * pulling up asks for the next page only while the server's iscontinue flag is true. isRefresh
 * suppresses the progress dialog for pull-started loads, and FinishRefresh ends the list's refresh
 * state for each outcome.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import net.kk.yalta.activity.BloodPressureManagerActivity;
import net.kk.yalta.adapter.ChronicdiseaseAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ChronicdiseaseBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

// 慢病管理展示界面
public class ChronicDiseaseFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Rows shown in the list; an item click at position p reads entry p-1.
	 */
	private ArrayList<ChronicdiseaseBean.ChronicdiseaseItem> mData;
	private RequestQueue mRequestQueue;
	/**
	 * Last iscontinue flag from the server; while it is false, pull-up sends no request.
	 */
	private boolean isContinue;
	private ChronicdiseaseAdapter chronicdiseaseAdapter;
	private long doctorId;
	/**
	 * Next page to request, starting at 1, advanced only after a response with code 1.
	 */
	private int pageIndex;
	private int pagesize;
	private TextView refresh_Textview;
	private TextView refresh_Textview_buttom;
	private Dialog dialog;
	private PullToRefreshListView lv_disease;
	/**
	 * True while a pull-started load is pending; it skips the progress dialog and, for page 1,
	 * clears old rows on success.
	 */
	private boolean isRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.chronicdisease_fragment, container, false);
		isRefresh = false;
		isContinue = true;
		mData = new ArrayList<ChronicdiseaseBean.ChronicdiseaseItem>();
		// A new queue is made for each view; onDestroyView cancels everything in it and stops it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		doctorId = getArguments().getLong("doctorId");
		initView(content);
		pageIndex = 1;
		pagesize = 10;
		loadData();
		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The filter matches every request, so all pending pages are dropped, not only those from
		// this fragment.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
	}

	// 加载医生的慢病管理信息
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "ncds.list");
		params.put("doctorid", doctorId + "");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pagesize + "");
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
		// Default parameters are added last, so putAll replaces any key above that they share.
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<ChronicdiseaseBean> gsonRequest = new GsonRequest<ChronicdiseaseBean>(
				url, ChronicdiseaseBean.class, null,
				LoadDataListener(), DataErrorListener());
		Log.e("kktest", "ncds.list");
		mRequestQueue.add(gsonRequest);
		// The dialog appears only for loads not started by a pull, such as the first one from
		// onCreateView; pulls rely on the list's own indicator.
		if (!isRefresh) {
			dialog = ProgressDialogUtils.showDialog(getActivity(),
					"加载中,请稍等...", true);
		}
	}

	// 初始化控件
	private void initView(View content) {
		refresh_Textview = (TextView) content
				.findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) content
				.findViewById(R.id.refresh_Textview_buttom);
		lv_disease = (PullToRefreshListView) content
				.findViewById(R.id.lv_disease);

		lv_disease.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式为上拉下拉均可
		lv_disease.setOnRefreshListener(this);// 设置上啦下拉监听事件
		chronicdiseaseAdapter = new ChronicdiseaseAdapter(getActivity());
		lv_disease.setAdapter(chronicdiseaseAdapter);
		lv_disease.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is skipped and the rest are offset by one, e.g. position 3 opens the
				// patient at mData index 2.
				if (position != 0) {
					Intent intent = new Intent(getActivity(),
							BloodPressureManagerActivity.class);
					intent.putExtra("userid", mData.get(position - 1).userid + "");
					startActivity(intent);
				}
			}

		});

	}

	// 加载数据回调
	private Response.Listener<ChronicdiseaseBean> LoadDataListener() {

		return new Response.Listener<ChronicdiseaseBean>() {
			private String stringDate;

			@Override
			public void onResponse(ChronicdiseaseBean response) {
				ProgressDialogUtils.Close(dialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_disease.setLastUpdatedLabel("最后更新:" + stringDate);// 设置上拉刷新文本
				// The refresh indicator is ended for every response code, not only for success.
				new FinishRefresh().execute();
				if (response.code == 1) {
					// A page other than 1 is a load-more and reports its row count, e.g. ten rows
					// show "更新完成10条数据". Page 1 clears old rows only on a pull-down, since the
					// first load starts empty.
					if (pageIndex != 1) {
						ViewUtils
								.textViewAnimation(
										refresh_Textview_buttom,
										"更新完成"
												+ response.data.list.size()
												+ "条数据",
										1);
					} else {
						if (isRefresh) {
							mData.clear();
							ViewUtils.textViewAnimation(refresh_Textview,
									"加载数据完毕", 0);
						}
					}
					// Because it advances only here, a page that fails or returns another code is
					// requested again on the next pull-up.
					pageIndex++;
					isContinue = response.data.iscontinue;
					mData.addAll(response.data.list);
					chronicdiseaseAdapter.setData(mData);
					chronicdiseaseAdapter.notifyDataSetChanged();
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getActivity());
				}
				// Reset after every response so that a later load not started by a pull shows the
				// dialog again.
				isRefresh = false;
			}
		};
	}

	// 加载数据失败
	private Response.ErrorListener DataErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure pageIndex and mData stay unchanged, so the list keeps its rows and
				// the same page is retried.
				isRefresh = false;
				new FinishRefresh().execute();
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_disease.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_disease.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("释放刷新...");
		lv_disease.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		// Resetting pageIndex and isContinue makes the request fetch page 1; the old rows stay
		// until that page succeeds.
		pageIndex = 1;
		isContinue = true;
		isRefresh = true;
		loadData();
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		lv_disease.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_disease.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"释放刷新...");
		lv_disease.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");
		// With no more pages no request is sent, so FinishRefresh has to end the pull itself; the
		// second set of label calls replaces the first.
		if (isContinue) {
			lv_disease.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_disease.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_disease.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			loadData();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。", 1);
			lv_disease.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦...");
			lv_disease.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦...");
			lv_disease.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦...");
			ViewUtils
			.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_disease.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦" );
			lv_disease.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦" );
			lv_disease.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦" );
			new FinishRefresh().execute();
		}
		
	}

	// 异步关闭刷新
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs later on the main thread, so the list leaves its refreshing state
			// after the calling callback has returned.
			lv_disease.onRefreshComplete();
		}

	}
}

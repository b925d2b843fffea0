/*
 * Shows a paged list of folder items for the user id passed in the fragment arguments. Items are
 * fetched with Volley POST requests and shown in a pull-to-refresh list through HistoryAdapter.
 * onCreateView creates the queue and starts the first load. Pulling down reloads from startid 0
 * (querytype 0). Pulling up asks for the next 10 items after lastId (querytype 1), but only while
 * the server's last iscontinue flag is true. The load listener replaces mData and the load-more
 * listener appends to it; both, like the error listener and the offline paths, end the spinner
 * through FinishRefresh. isRefresh is the shared flag that separates gesture-driven requests from
 * the initial load.
 */
package net.kk.yalta.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.HistoryAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

public class FolderFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Created once per fragment instance in onCreateView and stopped in onDestroy, so its
	 * dispatchers end with the fragment.
	 */
	private RequestQueue mRequestQueue;

	private PullToRefreshListView lv_resourse;

	/**
	 * Rows shown by the adapter. The load listener swaps in the server's list object, the
	 * load-more listener appends to whichever list is current, and the adapter is re-fed after
	 * each change.
	 */
	private ArrayList<FolderBean.FolderItem> mData;

	/** 暂无 */
	private TextView tv_none;

	private Dialog dialog;

	private HistoryAdapter historyAdapter;

	/**
	 * True while a pull gesture drives the request. In that case loadData skips the modal dialog
	 * and a successful first-page load clears the list first. Every success response and the error
	 * path reset it to false.
	 */
	private boolean isRefresh;

	private TextView refresh_Textview;

	/**
	 * Id of the last item received, sent as startid by LoadMore. For example, a page ending with
	 * id 57 makes the next request send startid "57". An empty page leaves it unchanged.
	 */
	private int lastId;

	// 是否继续查询
	private boolean iscontinue;

	private long lasttime;

	private TextView refresh_Textview_buttom;

	/**
	 * Read from the "patientId" argument in onAttach, sent as the userid parameter, and passed to
	 * the adapter.
	 */
	public String userId;
	
	/**
	 * Wraps the list; it is hidden, and tv_none shown instead, when a first-page load returns an
	 * empty list.
	 */
	private RelativeLayout rl_ptr;
	private ScrollView sv_view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments bundle.
		userId = getArguments().getString("patientId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.folderfragment, container,
				false);
		// Reset on every view creation, so a recreated view starts as a first load with paging
		// allowed and a fresh empty list behind the new adapter.
		isRefresh = false;
		iscontinue = true;
		mData = new ArrayList<FolderBean.FolderItem>();
		// The queue outlives a view recreation while the instance lives, so it is built only the
		// first time.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		initView(content);
		// Runs after initView because the response listeners write to lv_resourse, rl_ptr, tv_none
		// and historyAdapter.
		loadData();
		return content;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}


	/**
	 * With no network (getAPNType returns -1) it toasts, clears isRefresh and still ends the
	 * spinner, so a pull gesture does not stay stuck in the refreshing state.
	 */
	private void loadData() {
		if (CheckNetUtils.getAPNType(getActivity()) == -1) {
			ToastUtils.ShowShort(getActivity(), R.string.network_failed);// 提示网络不通
			isRefresh = false;
			new FinishRefresh().execute();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "askmaterial.getlist");
			params.put("accesstoken", BaseApplication.getInstance()
					.getUserInfoBean().accesstoken);
			params.put("userid", userId + "");
			params.put("type", "0");
			params.put("pid", "0");
			params.put("querytype", "0"); // querytype =0 首次加载 =1 上拉onpulluptrefresh()
			params.put("querycount", "10");
			params.put("startid", "0");
			// The defaults are added last, so any key they share with the parameters above
			// replaces our value.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = YaltaConstants.KEIV_URL;
			GsonRequestPost<FolderBean> gsonRequest = new GsonRequestPost<FolderBean>(
					url, FolderBean.class, null, LoadDataListener(),
					DataErrorListener(), params);
			// 日志中不输出accesstoken
			Map<String, String> logParams = new HashMap<String, String>(params);
			// Only this copy loses the token; params itself still carries it to the request.
			logParams.remove("accesstoken");
			Util.logErro(
					"kktest",
					UrlBuilder.getInstance().makeRequestV2(logParams));
			// During pull gestures the list's own spinner shows progress, so the modal dialog
			// appears only for the initial load.
			if (!isRefresh) {
				dialog = ProgressDialogUtils.showDialog(getActivity(),
						"正在请求数据，请稍候");
			}
			// The first attempt times out after 20 s and one retry follows, with its timeout grown
			// by the default backoff multiplier, before the error listener runs.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mRequestQueue.add(gsonRequest);
		}
	}

	/**
	 * Handles first-page and pull-down responses. Code 1 installs the server list, code 4 opens
	 * the login dialog, and any other code changes only the refresh UI.
	 */
	private Response.Listener<FolderBean> LoadDataListener() {
		return new Response.Listener<FolderBean>() {
			@Override
			public void onResponse(FolderBean response) {
				stringDate = DataFormatUtils.getStringDate();
				lv_resourse.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if (isRefresh) {
						mData.clear();
						ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕",
								0);
					}
					// 数据
					if (response.data != null) {
						Util.logErro("kktest",
								response.data.list.toString());
						// mData now refers to the response's own list object, so the next LoadMore
						// appends into it.
						mData = response.data.list;
						historyAdapter.setData(mData);
						historyAdapter.notifyDataSetChanged();
						if (mData.size() != 0) {
							// An empty page leaves the previous lastId in place rather than
							// resetting it to 0.
							lastId = mData.get(mData.size() - 1).id;
						}
						iscontinue = response.data.iscontinue;
						// Toggles between the list and the empty-state text. This happens only
						// here, so load-more pages never switch back to tv_none.
						if (response.data.list.size() == 0) {	
							rl_ptr.setVisibility(View.GONE);
							tv_none.setVisibility(View.VISIBLE);
						} else {
							rl_ptr.setVisibility(View.VISIBLE);
							tv_none.setVisibility(View.GONE);
						}
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getActivity());
				}
				// Cleared on every response, whatever the code, so the next load without a gesture
				// shows the dialog again.
				isRefresh = false;
			}

		};
	}

	/**
	 * Handles pull-up pages. It appends the response list, advances lastId, stores iscontinue, and
	 * animates a count at the bottom; for example, 10 items give "更新完成10条数据".
	 */
	private Response.Listener<FolderBean> LoadMoreDataListener() {
		return new Response.Listener<FolderBean>() {
			@Override
			public void onResponse(FolderBean response) {
				ProgressDialogUtils.Close(dialog);
				// 更新最后刷新时间
				stringDate = DataFormatUtils.getStringDate();
				lv_resourse.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				if (response.code == 1) {
					// 数据
					if (response.data != null) {
						Util.logErro("kktest",
								response.data.list.toString());
						ArrayList<FolderBean.FolderItem> moreData = response.data.list;
						mData.addAll(moreData);
						historyAdapter.setData(mData);
						historyAdapter.notifyDataSetChanged();
						if (moreData.size() != 0) {
							lastId = moreData.get(moreData.size() - 1).id;
						}
						iscontinue = response.data.iscontinue;
						// 刷新数量
						ViewUtils.textViewAnimation(refresh_Textview_buttom,
								"更新完成" + response.data.list.size() + "条数据", 1);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getActivity());
				}
				isRefresh = false;
			}

		};
	}

	/**
	 * Shared by both request kinds. It clears isRefresh, ends the spinner and closes the dialog,
	 * then toasts only while the fragment is still attached, since getActivity() is null after
	 * detach.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				Activity activity = getActivity();
				if (activity != null) {
					ToastUtils.ShowShort(activity.getApplicationContext(),
							R.string.network_failed);
				}
			}
		};
	}

	private void initView(View content) {
		rl_ptr=(RelativeLayout) content.findViewById(R.id.rl_ptr);
		tv_none = (TextView) content.findViewById(R.id.tv_none);
		refresh_Textview_buttom = (TextView) content
				.findViewById(R.id.refresh_Textview_buttom);
		// 刷新
		refresh_Textview = (TextView) content
				.findViewById(R.id.refresh_Textview);
		lv_resourse = (PullToRefreshListView) content
				.findViewById(R.id.lv_resourse);

		// BOTH mode makes the list call back onPullDownToRefresh and onPullUpToRefresh on this
		// fragment.
		lv_resourse.setMode(PullToRefreshBase.Mode.BOTH);// 支持上拉下拉
		lv_resourse.setOnRefreshListener(this);// 设置刷新事件
		historyAdapter = new HistoryAdapter(getActivity(), userId);
		// Binds the adapter to the empty list first; the listeners later call setData with the
		// current mData.
		historyAdapter.setData(mData);
		lv_resourse.setAdapter(historyAdapter);
		lv_resourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list counts its header row, so the adapter row is position - 1
				historyAdapter.changeImageVisable(view, position - 1);
			}
		});

	}

	/**
	 * 加载更多
	 */
	protected void LoadMore() {
		// Uses the same offline handling as loadData. When online, it requests 10 items after
		// lastId with querytype 1, shows no dialog, and routes success to LoadMoreDataListener.
		if (CheckNetUtils.getAPNType(getActivity()) == -1) {
			ToastUtils.ShowShort(getActivity(), R.string.network_failed);// 提示网络不通
			isRefresh = false;
			new FinishRefresh().execute();
		} else {
			lasttime = System.currentTimeMillis();
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "askmaterial.getlist");
			params.put("accesstoken", BaseApplication.getInstance()
					.getUserInfoBean().accesstoken);
			params.put("userid", userId + "");
			params.put("type", "0");
			params.put("pid", "0");
			params.put("querytype", "1"); // querytype =0 首次加载 =1 上拉onpulluptrefresh()
			params.put("querycount", "10");
			params.put("startid", lastId + "");// 作为开始查询的id
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = YaltaConstants.KEIV_URL;
			GsonRequestPost<FolderBean> gsonRequest = new GsonRequestPost<FolderBean>(
					url, FolderBean.class, null, LoadMoreDataListener(),
					DataErrorListener(), params);
			// 日志中不输出accesstoken
			Map<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("accesstoken");
			Util.logErro(
					"kktest",
					UrlBuilder.getInstance().makeRequestV2(logParams));
			mRequestQueue.add(gsonRequest);
		}
	}

	/**
	 * Text of the last-updated label, set by both success listeners.
	 */
	protected String stringDate;

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager field through reflection
			// after detach. If the field is absent or inaccessible in the linked support library,
			// a RuntimeException is thrown from onDetach.
			Field childFragmentManagerField = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManagerField.setAccessible(true);
			childFragmentManagerField.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sets the header labels, turns paging back on, and reloads the first page with isRefresh
	 * true, so no dialog appears and the list is replaced on success.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 显示拉动效果
		lv_resourse.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		lv_resourse.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"释放刷新...");
		lv_resourse.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		iscontinue = true;
		isRefresh = true;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 显示拉动效果
		lv_resourse.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_resourse.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"释放刷新...");
		lv_resourse.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");
		// iscontinue comes from the last response. When it is false, no request is sent: the
		// footer shows the end message and the spinner is closed at once.
		if (iscontinue) {
			lv_resourse.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_resourse.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_resourse.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			LoadMore();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_resourse.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦");
			lv_resourse.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦");
			lv_resourse.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦");
			// 没有更多时就显示底部显示没有数据
			new FinishRefresh().execute();
		}

	}

	/**
	 * Its background step is empty; its only effect is calling onRefreshComplete from
	 * onPostExecute on the main thread. That call is handled as a later message than the current
	 * callback, so the spinner also finishes when a pull fails immediately offline.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lv_resourse.onRefreshComplete();
		}
	}

}

/*
 * Shows a pull-to-refresh list of questions that the server sends five per page, and opens a chat
 * screen for the tapped question. onResume and pull-down both restart at page 1, while pull-up
 * asks for the page held in index. loadMore sends the request, and loadListener appends the page,
 * advances index and sets isContinue to say whether another page exists. isRefresh marks requests
 * started by a pull gesture: it suppresses the progress dialog and, for page 1, makes the response
 * clear the old rows first. Each response, each error and each refused pull-up ends the pull
 * animation through FinishRefresh.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.kk.yalta.activity.ChatActivity;
import net.kk.yalta.adapter.SolvableProblemsAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.base.BaseFragment;
import net.kk.yalta.bean.QuestionBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

public class QuestionFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {
	private static final String TAGS = "QuestionFragment";
	private PullToRefreshListView mListView;
	private ArrayList<QuestionBean.EntryList> mList = new ArrayList<QuestionBean.EntryList>();
	private RequestQueue mRequestQueue;
	private GsonRequest<QuestionBean> gsonRequest;
	private String url;
	private Map<String, String> params;
	/**
	 * Next 1-based page to request. onResume and pull-down reset it to 1, and each response with
	 * code 1 increments it.
	 */
	private int index;
	/**
	 * True while a request started by a pull gesture is pending. It hides the progress dialog and
	 * makes a page-1 response clear the old rows; both listeners set it back to false.
	 */
	private boolean isRefresh;
	/**
	 * Whether the server still has unread pages; pull-up only sends a request while this is true.
	 */
	private boolean isContinue;
	private SolvableProblemsAdapter mAdapter;
	/**
	 * Page size, sent as querycount and also used in the end-of-list check in loadListener.
	 */
	private static final int SIZE = 5;
	protected String stringDate;
	private TextView refresh_Textview;
	private TextView refresh_Textview_buttom;

	private int lastItem;
	private Dialog progressDialog;
	private LinearLayout ll_no_question;
	/**
	 * Server time from the latest successful response, held in a static field so every instance
	 * shares it.
	 */
	public static long serverTime;
	private Button btn_personinfo;
	private long oldTime;
	@Override
	public View initView() {
		return View.inflate(mActivity, R.layout.fragment_question, null);
	}
	/**
	 * Must be set through setListener before the profile button is pressed, because the click
	 * handler calls it without a null check.
	 */
	public QuestionListener mListener;

	public interface QuestionListener {
		void gotoPersonCenterInfo();
	}

	public void setListener(QuestionListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void initData() {
		super.initData();
		initWidget();
		isRefresh = false;
		isContinue = true;
		addListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads from page 1. isRefresh is normally false here, so
		// loadMore shows the progress dialog.
		mList.clear();
		index = 1;
		loadMore();
	}
	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ChatActivity.class);
				// Position counts one row ahead of the adapter's items, so position 1 maps to
				// adapter item 0.
				i.putExtra("id", mAdapter.getItem(position - 1).id + "");
				startActivity(i);
			}
		});
	}

	private void initWidget() {
		// Views are looked up on the host activity, so this only works once the fragment's layout
		// is part of the activity's view hierarchy.
		refresh_Textview = (TextView) mActivity
				.findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) mActivity
				.findViewById(R.id.refresh_Textview_buttom);
		ll_no_question = (LinearLayout) mActivity.findViewById(R.id.ll_no_question);
		btn_personinfo = (Button) mActivity.findViewById(R.id.btn_personinfo);
		btn_personinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.gotoPersonCenterInfo();
			}
		});
		mListView = (PullToRefreshListView) mActivity
				.findViewById(R.id.question_listView);
		// BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
		// onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter = new SolvableProblemsAdapter(mActivity);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 加载更多
	 * */
	private void loadMore() {
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params = new HashMap<String, String>();
		params.put("action", "ask.gettasklistnew");
		params.put("accesstoken", URLEncoderUtils.encoder(accesstoken));
		params.put("pageindex", index + "");
		params.put("querycount", SIZE + "");
		// The URL is built from the same map that is also handed to GsonRequest below.
		url = UrlBuilder.getInstance().makeRequestV2(params);
		Util.logErro("kktest", "ask.gettasklistnew");
		System.out.println("--------可接问题--------ask.gettasklistnew");
		gsonRequest = new GsonRequest<QuestionBean>(url, QuestionBean.class, params,
				loadListener(), errorListener());
		// The queue is created lazily, so a load after onDestroy has nulled it gets a new one.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity);
		}
		// The dialog is only shown for non-pull loads, because during a pull the list's own header
		// or footer already shows progress.
		if(!isRefresh){
			progressDialog = ProgressDialogUtils.showDialog(mActivity, "正在加载中,请稍等...");
		}
		mRequestQueue.add(gsonRequest);

	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isRefresh = false;
				// The pull animation is ended on failure too, otherwise the list would stay in its
				// refreshing state.
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(progressDialog);
				Util.logErro("kktest", error.toString());
				// After the fragment is detached, getActivity returns null, so the toast is
				// skipped.
				if (getActivity() == null) {
					return;
				}
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	public Response.Listener<QuestionBean> loadListener() {
		return new Response.Listener<QuestionBean>() {

			@Override
			public void onResponse(QuestionBean response) {
				ProgressDialogUtils.Close(progressDialog);
				stringDate = DataFormatUtils.getStringDate();
				mListView.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				if(response.code == 1){
				// A later page only reports how many rows arrived. A page-1 pull-down clears the
				// rows here rather than at pull time, so the old rows stay visible until new ones
				// arrive.
				if (index != 1) {

					ViewUtils.textViewAnimation(refresh_Textview_buttom,
							"更新完成" + response.data.list.size() + "条数据", 1);
				} else {
					if (isRefresh) {
						mList.clear();
						ViewUtils.textViewAnimation(refresh_Textview,
								"加载数据完毕", 0);
					}
				}
				// Only code 1 advances the page, so after any other code a pull-up asks for the
				// same page again.
				index ++;
				if(response.data.total == 0){
					ll_no_question.setVisibility(View.VISIBLE);
				}else{
					ll_no_question.setVisibility(View.GONE);
				}
				serverTime = response.servertime;
				// The check runs before addAll, so mList.size() is the count before this page.
				// With total 12: page 1 gives 0+5<12, page 2 gives 5+5<12, and page 3 gives
				// 10+5>=12, which stops further pull-ups. The check assumes each earlier page was
				// full.
				if (mList.size() + SIZE >= response.data.total) {
					isContinue = false;
				} else {
					isContinue = true;
				}
				mList.addAll(response.data.list);
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}else if(response.code == 4){
				// Code 4 shows the login dialog from Util; other codes only reset isRefresh below.
				Util.showGoLoginDialog(mActivity);
			}
			// Reset for every code, so the next non-pull load shows the dialog again.
			isRefresh = false;
			}
		};
	}
	
	/**
	 * Returns true and records the time only when more than 1000 ms have passed since the last
	 * true result. With oldTime 0, the first call returns true, and a second call 300 ms later
	 * returns false.
	 */
	private boolean isDoubleConnect() {
		if(System.currentTimeMillis() - oldTime > 1000){
			oldTime = System.currentTimeMillis();
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(progressDialog);
		if (mRequestQueue != null) {
			// Nulling the queue lets loadMore build a fresh one if it is called again.
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		mListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		// Restarting at page 1 with isRefresh set makes loadListener clear the old rows when the
		// response arrives.
		index = 1;
		isContinue = true;
		isRefresh = true;
		loadMore();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		mListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在刷新...");
		// index already points past the last page loaded, so loadMore fetches the next one.
		if (isContinue) {
			mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			mListView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("正在加载...");
			isRefresh = true;
			loadMore();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。",
					1);
			mListView.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦...");
			mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦...");
			mListView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			mListView.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			mListView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("没有数据啦");

			// Even with nothing to load, the pull has to be ended or the footer keeps spinning.
			new FinishRefresh().execute();
		}

	}

	/**
	 * The background step does nothing. onPostExecute runs onRefreshComplete on the main thread
	 * after the current refresh callback has returned, rather than inside it.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}
}

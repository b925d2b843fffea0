/*
 * Loads a paged list of users from the "ask.getuserlist" action into a pull-to-refresh list, ten
 * rows per page, and opens AndPatientAdvisoryActivity for a tapped row. initData resets paging and
 * binds views. onResume, pull-down and pull-up each adjust index, isRefresh and isContinue, then
 * call loadMore, which sends a Volley GsonRequest. Its response listener appends rows to ab_list,
 * advances index, decides whether more pages exist and ends the pull animation. A successful
 * response with no rows at all reveals an empty-state panel with two action buttons.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import net.kk.yalta.activity.AddPatientActivity;
import net.kk.yalta.activity.AndPatientAdvisoryActivity;
import net.kk.yalta.adapter.AdvisoryAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.base.BaseFragment;
import net.kk.yalta.bean.AdvisoryBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

public class AdvisoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
    /**
     * Called with 0 by the empty-state skip button without a null check, so it must be set through
     * setListener before an empty response arrives.
     */
    public ChangeFragmentListener cf;
    private PullToRefreshListView advisory_listView;
    private TextView tv_title;
    private ImageView iv_icon;
    private AdvisoryAdapter ad_adapter;
    /**
     * Rows accumulated across pages; the adapter receives this list, and item clicks index into
     * it.
     */
    private ArrayList<AdvisoryBean.ItemList> ab_list = new ArrayList<AdvisoryBean.ItemList>();
    private int lastItem;
    /**
     * 1-based page number sent as pageindex; reset to 1 on resume and pull-down, incremented after
     * each response with code 1.
     */
    private int index;
    private long oldTime;
    private Button add_patient;
    private Button skip_problem;
    private RelativeLayout rl_null;
    private TextView hint;
    /**
     * Gates pull-up loading; recomputed from the server's count on each response that carries
     * data.
     */
    private boolean isContinue;
    /**
     * Must match the "10" sent as pagesize, because the isContinue test assumes that page length.
     */
    private static final int SIZE = 10;
    private TextView refresh_Textview;
    private TextView refresh_Textview_buttom;
    protected String stringDate;
    private Dialog progressDialog;
    private View moreView;
    /**
     * Set for gesture-driven requests: suppresses the progress dialog, and on page 1 makes the
     * response clear old rows before appending.
     */
    private boolean isRefresh;
    private ImageView iv_default;
    private RequestQueue mRequestQueue;
    private Map<String, String> params;
    private String url;
    private GsonRequest<AdvisoryBean> gsonRequest;
    private static final String TAG = "AdvisoryFragment";

    /**
     * Lets the empty-state skip button request a switch to position 0.
     */
    public static interface ChangeFragmentListener {
        void change(int position);

    }

    @Override
    public View initView() {
        return View.inflate(mActivity, R.layout.advisoryfragment, null);
    }
    
    public void setListener(ChangeFragmentListener cf) {
        this.cf = cf;
    }

    @Override
    public void initData() {
        super.initData();

        // Paging state is reset before views are bound, so a re-created view starts from page 1
        // with no rows.
        index = 1;
        isRefresh = false;
        isContinue = true;
        ab_list.clear();
        initWidget();
        addListener();
    }
    
    

	@Override
	public void onResume() {
		super.onResume();
        // A reload happens only when the application status equals 1; for any other value the
        // default image is shown and no request is sent.
        if(BaseApplication.getInstance().getStatus() != 1){
            iv_default.setVisibility(View.VISIBLE);
        }else{
            iv_default.setVisibility(View.GONE);
            index = 1;
            loadMore();
            // Clearing after loadMore still precedes the response, because Volley delivers
            // listener calls on the main thread and they cannot run until onResume returns.
            ab_list.clear();
            ad_adapter.clear();
        }
	}

	private void addListener(){
		advisory_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// The bundle passes the tapped row's nickname and userid to the opened activity.
				Intent intent = new Intent(mActivity, AndPatientAdvisoryActivity.class);
				Bundle bdl = new Bundle();
				//position从1开始，所以应该减1
				bdl.putString("nickname", ab_list.get(pos-1).nickname);
				bdl.putInt("userid", ab_list.get(pos-1).userid);
				intent.putExtras(bdl);
				startActivity(intent);
			}
		});
	}
    private void initWidget() {

        // Views are looked up through the activity, so the inflated layout must already be
        // attached to it when initData runs.
        iv_default = (ImageView) mActivity.findViewById(R.id.iv_default);
        refresh_Textview = (TextView) mActivity.findViewById(R.id.refresh_Textview);
        refresh_Textview_buttom = (TextView) mActivity.findViewById(R.id.refresh_Textview_buttom);
        advisory_listView = (PullToRefreshListView) mActivity.findViewById(R.id.advisory_listView);
        // BOTH enables the header pull, handled by onPullDownToRefresh, and the footer pull,
        // handled by onPullUpToRefresh.
        advisory_listView.setMode(PullToRefreshBase.Mode.BOTH);
        advisory_listView.setOnRefreshListener(this);

        tv_title = (TextView) mActivity.findViewById(R.id.tv_title);

        iv_icon = (ImageView) mActivity.findViewById(R.id.iv_icon);
        ad_adapter = new AdvisoryAdapter(mActivity);
        advisory_listView.setAdapter(ad_adapter);
    }

    private void loadMore() {
 
            // A -1 result shows the network_failed toast and ends any pull animation without
            // sending a request.
            if (CheckNetUtils.getAPNType(getActivity()) == -1) {
                ToastUtils.ShowShort(getActivity(), R.string.network_failed);
                isRefresh = false;
                new FinishRefresh().execute();
            } else {
                params = new HashMap<String, String>();
                String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
                params.putAll(UrlBuilder.getInstance().getDefaultParams());
                params.put("action", "ask.getuserlist");
                params.put("accesstoken", URLEncoderUtils.encoder(accesstoken));
                // Requests the page held in index.
                params.put("pageindex", index+"");
                params.put("pagesize", "10");
                url = UrlBuilder.getInstance().makeRequestV2(params);
                System.out.println("我的咨询交流");
                gsonRequest = new GsonRequest<AdvisoryBean>(url, AdvisoryBean.class, params, loadListener(), errorListener());
                // The queue is created once and reused; onDestroy stops it and sets it to null, so
                // a later call would build a new one.
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(mActivity);
                }
                if (!isRefresh) {// 刷新或加载更多时不显示dialog
                    progressDialog = ProgressDialogUtils.showDialog(mActivity, "正在加载中,请稍等...");
                }
                mRequestQueue.add(gsonRequest);
                System.out.println("**************");
                Log.d("--","params"+params.keySet().toString());
            }

    }

    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing isRefresh lets the next non-gesture load show its dialog again.
                isRefresh = false;
                new FinishRefresh().execute();
                ProgressDialogUtils.Close(progressDialog);
                // The fragment may have detached before the error arrives, so the toast is shown
                // only while an activity is available.
                if (getActivity() != null) {
                    ToastUtils.ShowShort(getActivity().getApplicationContext(), R.string.network_failed);
                }
            }
        };
    }

    public Response.Listener<AdvisoryBean> loadListener() {
        return new Response.Listener<AdvisoryBean>() {
            @Override
            public void onResponse(final AdvisoryBean response) {
                // These steps run for every response code, so the dialog and the pull animation
                // end even when the code is neither 1 nor 4.
                ProgressDialogUtils.Close(progressDialog);
                stringDate = DataFormatUtils.getStringDate();
                advisory_listView.setLastUpdatedLabel("最后更新:" + stringDate);
                new FinishRefresh().execute();
                if (response.code == 1) {

                    if (index != 1) {// 当上一滚至底部加载更多，执行动画
                        ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成" + (response.data != null ? response.data.list.size() : 0) + "条数据", 1);
                    } else {// 首次加载
                        if (isRefresh) {// 下拉刷新
                            ab_list.clear();
                            ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
                        }
                    }
                    // index advances whether or not data came back, so the next pull-up asks for
                    // the following page.
                    index++;
                    if (response.data != null) {
                        // Uses the row count before this page is added, e.g. with count 25:
                        // 0+10<25 and 10+10<25 keep loading, then 20+10<25 fails, so the last five
                        // rows arrive and pull-up stops.
                        if (ab_list.size() + SIZE < response.data.count) {// 加载更多
                            isContinue = true;
                        } else {// 没有更多数据
                            isContinue = false;
                        }
                        // When data is null the rows and isContinue stay as they were.
                        ab_list.addAll(response.data.list);
                    }
                    // The empty panel appears only when no rows have accumulated; with rows
                    // present the adapter is refreshed from ab_list.
                    if(ab_list.size() > 0){
                    	ad_adapter.setData(ab_list);
                        ad_adapter.notifyDataSetChanged();
                    }else{
                        // Views and click listeners are looked up and set again on every empty
                        // response.
                        rl_null = (RelativeLayout) mActivity.findViewById(R.id.rl_null);
                        hint = (TextView) mActivity.findViewById(R.id.tv_hint);
                        add_patient = (Button) mActivity.findViewById(R.id.add_patient);
                        skip_problem = (Button) mActivity.findViewById(R.id.skip_problem);
                        rl_null.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.VISIBLE);
                        add_patient.setVisibility(View.VISIBLE);
                        skip_problem.setVisibility(View.VISIBLE);
                        add_patient.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity, AddPatientActivity.class);
                                startActivity(intent);
                            }
                        });
                        skip_problem.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                cf.change(0);
                            }
                        });
                    }
                    

                } else if (response.code == 4) {
                    // Code 4 opens the go-login dialog and leaves the list untouched.
                    Util.showGoLoginDialog(mActivity);
                }
                // Reset for every response so the next request's dialog and clearing follow the
                // fresh trigger.
                isRefresh = false;
            }
        };

    }

    /**
     * Does no background work; it only routes onRefreshComplete through onPostExecute, which runs
     * on the main thread after the current callback returns.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            advisory_listView.onRefreshComplete();
        }
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	 // Closes a dialog still showing from a pending load, and stops the queue so queued
    	 // requests are not sent.
    	 ProgressDialogUtils.Close(progressDialog);
    	 if (mRequestQueue != null) {
    	     mRequestQueue.stop();
    	     mRequestQueue = null;
    	 }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 设置下拉刷新标签
        advisory_listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        advisory_listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
        advisory_listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        // Restarting at page 1 with isRefresh set makes the response clear the old rows instead of
        // appending.
        index = 1;
        isContinue = true;
        isRefresh = true;
        loadMore();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 设置上拉刷新标签
        advisory_listView.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
        advisory_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
        advisory_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");

        if (isContinue) {
            // 设置上拉刷新标签
            advisory_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
            advisory_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
            advisory_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
            // index is not reset, so the request fetches the page after those already shown, and
            // the response appends rather than clears.
            isRefresh = true;
            loadMore();
        } else {
            ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
            advisory_listView.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
            advisory_listView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
            advisory_listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
            // No request is sent; the footer shows the no-more-data label and the pull animation
            // is ended.
            new FinishRefresh().execute();
        }

    }

}

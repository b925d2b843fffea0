/*
 * Shows a server-backed, paged list of examination items that the user searches, ticks and passes
 * on to AddCheckAdviseActivity, then relays that screen's result back to its own caller. Two
 * request paths share the row list, the paging cursor (querytype, startid) and isContinue.
 * loadData fills the list at start-up and from the "load more" image. loadSearchData serves the
 * search button, pull-down refresh, pull-up paging and the reload after an add. When a search
 * finds nothing, the empty view submits the typed text as a new item through addNoSearchData; on
 * success that opens the add screen and sets isReload so onResume reloads from the first page.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.SearchMedicineAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ResultBean;
import net.kk.yalta.bean.TotalTypeInfoBean;
import net.kk.yalta.bean.TypeInfoBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.StatusChangeListener;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;

/**
 * 
 * 检验
 * 
 */
@SuppressWarnings("rawtypes")
public class SearchCheckActivity extends BaseActivity implements
		StatusChangeListener,View.OnClickListener,PullToRefreshBase.OnRefreshListener2{

	PullToRefreshListView search_check_listview;
	EditText et_search_content;
	/**
	 * All loaded rows in display order: cleared for a new search and appended page by page. The
	 * checked flag on each row is the selection state that getSelectedInfo reads.
	 */
	List<TypeInfoBean> list = new ArrayList<TypeInfoBean>();
	
	/**
	 * Mirrors the server's iscontinue flag; pull-up only requests another page while it is true.
	 */
	private boolean isContinue; // 是否还有更多
	/**
	 * True while a pull gesture's request is in flight. It suppresses the progress dialog in
	 * loadSearchData and makes a first-page search response clear the old rows before appending.
	 */
	private boolean isRefresh; // 是否是刷新
	
	/**
	 * querycount is the page size. querytype 0 asks for the first page and 1 asks for rows after
	 * startid. Example: once a first page ends with id 57, querytype becomes 1 and startid becomes
	 * "57".
	 */
	int querycount = 10;
	int querytype = 0;
	String startid = "0";
	
	/* 弹框 */
	private Dialog dialog;
	
	SearchMedicineAdapter adapter;
	ImageView complish_btn,second_load_more;
	/** 大分类类型 **/
	int type;
	TextView title_view;
	LinearLayout all_layout,id_no_data_view;
	TextView tv_no_search_name,about_info;
	
	private RequestQueue mRequestQueue;
	private TextView refresh_Textview,refresh_Textview_buttom;
	/**
	 * Set after a successful add so that returning to this screen restarts the search from page
	 * one.
	 */
	boolean isReload = false;
	protected String stringDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_check);
		isRefresh = false;
		isContinue = true;
		initView();
		// The "type" extra is sent as btype when searching, as type when adding, and forwarded to
		// the add screen.
		type = getIntent().getExtras().getInt("type");
		// The queue must exist before loadData runs on the next line, and initView must already
		// have bound the search box and adapter that loadData and its listener use.
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
		BaseApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		// Stops the shared queue used by all three request kinds when the screen is destroyed.
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	public void initView() {
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		search_check_listview = (PullToRefreshListView) findViewById(R.id.lv_search_check);
		// BOTH enables pull-down (restart from page one) and pull-up (next page) callbacks.
		search_check_listview.setMode(PullToRefreshBase.Mode.BOTH);
		search_check_listview.setOnRefreshListener(this);
		adapter = new SearchMedicineAdapter(this, list,true);
		search_check_listview.setAdapter(adapter);
		// Item taps come back through changeStatus.
		adapter.setListener(this);
		findViewById(R.id.add_info).setOnClickListener(this);
		complish_btn = (ImageView) findViewById(R.id.iv_back);
		complish_btn.setOnClickListener(this);
		// 返回
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 确认
		findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		title_view = (TextView) findViewById(R.id.tv_title);
		ViewUtils.focusView(title_view);
		id_no_data_view = (LinearLayout) findViewById(R.id.id_no_data_view);
		id_no_data_view.setOnClickListener(this);
		title_view.setText(getResources().getString(R.string.check_analysis));
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		findViewById(R.id.btn_search).setOnClickListener(this);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		tv_no_search_name = (TextView) findViewById(R.id.tv_no_search_name);
		second_load_more = (ImageView) findViewById(R.id.iv_second_view);
		second_load_more.setOnClickListener(this);
		about_info = (TextView) findViewById(R.id.about_info);
		about_info.setText(getResources().getString(R.string.no_search_info,"检查"));
	}

	/**
	 * Toggles the tapped row's checked flag while ignoring isFirstView, so several rows can be
	 * checked at once.
	 */
	@Override
	public void changeStatus(boolean isFirstView, int position) {
		list = changeSingleCheckedInfo(list, position);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only after an add has succeeded: resets the cursor and clears the rows so loadSearchData
		// fetches the first page again with the current search text.
		if(isReload){
			isReload = false;
			startid = "0";
			querytype = 0;
			list.clear();
			loadSearchData();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intents = null;
			// Returns result code 10 with no data intent.
			setResult(10, intents);
			finish();
			break;
		case R.id.btn_confirm:
			List<TypeInfoBean> select_list = new ArrayList<TypeInfoBean>();
			// Always two entries, ids then names. Both are empty strings only when no row is
			// checked.
			List<String> select_info = getSelectedInfo();

			String select_info_id = select_info.get(0);
			String select_info_name = select_info.get(1);

			if ("".equals(select_info_id) && "".equals(select_info_name)) {
				Toast.makeText(SearchCheckActivity.this, "请选择检查项", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this,AddCheckAdviseActivity.class);
				intent.putExtra("id", select_info_id);
				intent.putExtra("name", select_info_name);
				intent.putExtra("type", type);
				// Request code 10 is the only code that onActivityResult handles.
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.btn_search:	
			// A new search resets the cursor and clears the rows before requesting, so the
			// response only appends.
			startid = "0";
			querytype = 0;
			list.clear();
			loadSearchData();
			break;
		case R.id.iv_second_view:
			// Fetches the next page through loadData using the cursor left by the last response.
			// This view is hidden once the server reports no more rows.
			loadData();
			break;
		case R.id.add_info:
		case R.id.id_no_data_view:
			// tv_no_search_name holds the query that the last empty search was run with, so that
			// text is what gets added.
			String addInfo = tv_no_search_name.getText().toString();
			addNoSearchData(addInfo);
			break;
		}
	}

	/**
	 * 单项选项变化
	 */
	public List<TypeInfoBean> changeSingleCheckedInfo(List<TypeInfoBean> list,
			int position) {
		// Flips the flag in place and returns the same list, so the assignment in changeStatus
		// keeps the object the adapter was given. position must be a valid index.
		boolean isChecked = list.get(position).isChecked();
		if (isChecked) {
			list.get(position).setChecked(false);
		} else {
			list.get(position).setChecked(true);
		}
		return list;
	}

	/**
	 * 获取选中项的id与名称（逗号分隔）
	 */
	public List<String> getSelectedInfo() {
		// Joins the checked rows in list order, e.g. rows (3,"A") and (8,"B") give "3,8" and
		// "A,B". The trailing comma is removed only when something was appended.
		List<String> select_list = new ArrayList<String>();
		StringBuilder builder_id = new StringBuilder();
		StringBuilder builder_name = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			TypeInfoBean bean = list.get(i);
			if (bean.isChecked()) {
				builder_id.append(bean.getId());
				builder_id.append(",");
				builder_name.append(bean.getName());
				builder_name.append(",");
			}
		}
		if (builder_id.length() != 0) {
			builder_id.deleteCharAt(builder_id.length() - 1);
		}
		if (builder_name.length() != 0) {
			builder_name.deleteCharAt(builder_name.length() - 1);
		}
		select_list.add(builder_id.toString());
		select_list.add(builder_name.toString());

		return select_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the add screen returns data, its six extras are copied into a new intent and this
		// screen finishes with code 10. With null data this screen stays open.
		switch (requestCode) {
		case 10:
			Intent intent = new Intent();
			if (data != null) {
				intent.putExtra("id", data.getExtras().getString("id"));
				intent.putExtra("first_name", data.getExtras()
						.getString("first_name"));
				intent.putExtra("second_name", data.getExtras()
						.getString("second_name"));
				intent.putExtra("third_name", data.getExtras()
						.getString("third_name"));
				intent.putExtra("third_child_name", data.getExtras()
						.getString("third_child_name"));
				intent.putExtra("remark", data.getExtras().getString("remark"));
				setResult(10, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 加载检查项目列表
	 */
	public void loadData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.search");
		params.put("btype", ""+type);
		params.put("querytype", ""+querytype);
		params.put("querycount", ""+querycount);
		params.put("startid", ""+startid);
		try {
			// Search text is URL-encoded here; if encoding throws, the key parameter is left out.
			params.put("key", ""+URLEncoder.encode(et_search_content.getText().toString(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		
		GsonRequest<TotalTypeInfoBean> gsonRequest = new GsonRequest<TotalTypeInfoBean>(
				url, TotalTypeInfoBean.class, null,LoadDataListener(),
				DataErrorListener());
		
		Log.e("kktest", url);
		mRequestQueue.add(gsonRequest);
		// The dialog is shown after enqueuing; the success or error listener closes it.
		dialog = ProgressDialogUtils.showDialog(SearchCheckActivity.this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<TotalTypeInfoBean> LoadDataListener() {
		return new Response.Listener<TotalTypeInfoBean>() {
			@Override
			public void onResponse(TotalTypeInfoBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 is success and code 4 prompts a login; any other code only closes the
				// dialog.
				if (response.code == 1) {
					if (response.data != null) {
						// Always appends without clearing, so loadData only ever extends the list.
						list.addAll(response.data.list);
						isContinue = Boolean.parseBoolean(response.data.iscontinue);
						if (response.data.iscontinue.equals("true")) {
							querytype = 1;
							// The next cursor is the id of the last row in the whole list, not
							// only in this page.
							startid = list.get(list.size() - 1).getId() + "";
						} else {
							second_load_more.setVisibility(View.GONE);
						}
						adapter.setData(list);
					    adapter.notifyDataSetChanged();
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by all three requests. It clears the pull state and ends any pull
				// animation so the list does not stay in its refreshing state.
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),R.string.network_failed);
			}
		};
	}
	/**
	 * 搜索检查项目
	 */
	public void loadSearchData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.search");
		params.put("btype", ""+type);
		params.put("querytype", ""+querytype);
		params.put("querycount", ""+querycount);
		params.put("startid", ""+startid);
		try {
			params.put("key", ""+URLEncoder.encode(et_search_content.getText().toString(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		
		GsonRequest<TotalTypeInfoBean> gsonRequest = new GsonRequest<TotalTypeInfoBean>(
				url, TotalTypeInfoBean.class, null,LoadSearchDataListener(),
				DataErrorListener());
		
		Log.e("kktest", url);
		mRequestQueue.add(gsonRequest);
		// Pull gestures show the list's own indicator, so the dialog is skipped for them.
		if(!isRefresh){
			dialog = ProgressDialogUtils.showDialog(SearchCheckActivity.this, "正在加载中，请稍后...", true);
		}
	}

	private Response.Listener<TotalTypeInfoBean> LoadSearchDataListener() {
		return new Response.Listener<TotalTypeInfoBean>() {
			@Override
			public void onResponse(TotalTypeInfoBean response) {
				ProgressDialogUtils.Close(dialog);
				
				stringDate = DataFormatUtils.getStringDate();
				search_check_listview.setLastUpdatedLabel("最后更新:" + stringDate);
				
				// Ends the pull animation for every response, whatever its code.
				new FinishRefresh().execute();
				
				if (response.code == 1) {
					if (response.data != null) {
						isContinue = Boolean.parseBoolean(response.data.iscontinue);
						// A continuation page only announces how many rows arrived. A first-page
						// pull-down clears the old rows here rather than before the request, so
						// they stay visible while it loads.
						if(querytype==1){
						  ViewUtils.textViewAnimation(refresh_Textview_buttom,"更新完成"+response.data.list.size()+"条数据",1);
						}else if(isRefresh){
							list.clear();
							ViewUtils.textViewAnimation(refresh_Textview,"加载数据完毕",0);
						}
						int size = response.data.list.size();
						//没有搜到相关
						if(response.data.list.size()==0 && list.isEmpty()){
							all_layout.setVisibility(View.GONE);
							id_no_data_view.setVisibility(View.VISIBLE);
							tv_no_search_name.setText(et_search_content.getText().toString());
							complish_btn.setVisibility(View.GONE);
							// Reset here because the early return skips the reset at the end.
							isRefresh = false;
							return;
						}else{
							complish_btn.setVisibility(View.VISIBLE);
							all_layout.setVisibility(View.VISIBLE);
							id_no_data_view.setVisibility(View.GONE);
						}
						list.addAll(response.data.list);
						
						adapter.setData(list);
					    adapter.notifyDataSetChanged();
					    
						// Same cursor advance as loadData, done after the rows are appended so
						// startid comes from the newest last row.
						if (response.data.iscontinue.equals("true")) {
							querytype = 1;
							startid = list.get(list.size() - 1).getId() + "";
						} else {
							second_load_more.setVisibility(View.GONE);
						}
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
				// Cleared after any response code, so the next search shows the dialog again.
				isRefresh = false;
			}
		};
	}
	
	public void addNoSearchData(String data) {
		// The user's access token goes with the new item name; both are URL-encoded below.
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.add");
		params.put("type", ""+type);
		try {
			params.put("name", URLEncoder.encode(data, "UTF-8"));
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		
		GsonRequest<ResultBean> gsonRequest = new GsonRequest<ResultBean>(
				url, ResultBean.class, null,addSearchDataListener(),
				DataErrorListener());
		
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(SearchCheckActivity.this, "正在加载中，请稍后...", true);
	}
	
	private Response.Listener<ResultBean> addSearchDataListener() {
		return new Response.Listener<ResultBean>() {
			@Override
			public void onResponse(ResultBean response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if (response.data != null) {
						// Set before opening the add screen. If that screen returns without data,
						// onResume reloads the list, which can then include the new item.
						isReload = true;
						ResultBean.Data data = response.data;
						Intent intent = new Intent(SearchCheckActivity.this,AddCheckAdviseActivity.class);
						// Uses the id the server assigned to the new item together with the
						// submitted name.
						intent.putExtra("id", data.id + "");
						intent.putExtra("name", tv_no_search_name.getText().toString());
						intent.putExtra("type", type);
						startActivityForResult(intent, 10);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		search_check_listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		search_check_listview.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		search_check_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		
		// Pull-down restarts from page one and assumes more rows exist. isRefresh makes the
		// response replace the list instead of appending to it.
		startid = "0";
		querytype = 0;
		isContinue = true;
		isRefresh = true;
		loadSearchData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		search_check_listview.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		search_check_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		search_check_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		
		// Requests with the cursor left by the last response. No request is made once the server
		// reported the end.
		if (isContinue) {
			search_check_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			search_check_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			search_check_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			
			isRefresh = true;
			loadSearchData();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom,"没有数据啦",1);
			
			search_check_listview.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			search_check_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			search_check_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			
			// No request was made, so the pull animation is ended directly.
			new FinishRefresh().execute();
		}
	}
	
	/**
	 * doInBackground does nothing; onPostExecute runs on the main thread afterwards, so
	 * onRefreshComplete is called after the current callback has returned rather than inside it.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			search_check_listview.onRefreshComplete();
		}
	}
}

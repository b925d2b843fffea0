/*
 * Shows a searchable, paged list of analysis items of one kind, chosen by the integer "type" extra
 * (1, 2 or 4), and lets the user pick an item or add a missing name. Search requests go through a
 * Volley queue. loadData and loadSearchData send the same "analysisitem.search" parameters, and
 * their listeners append each page to all_of_med_list. Paging state lives in startid, querytype
 * and isContinue, and every listener updates it. Picking or adding an item opens an add screen
 * with request code 10; its result is copied back to the caller with result code 10 before
 * finishing.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
 * 用于搜索的Activity
 * 
 */
public class SearchNormalActivity extends BaseActivity implements
		View.OnClickListener, StatusChangeListener,PullToRefreshBase.OnRefreshListener2 {
	ImageView second_load_more;
	TextView one_of_textview;
	TextView about_info;
	ListView one_of_listview;
	PullToRefreshListView all_of_listview;
	LinearLayout all_layout;
	//显示没有搜索内容图层
	LinearLayout id_no_data_view;
	EditText et_search_content;
	private Dialog dialog;
	//刷新提示的TextView
	private TextView refresh_Textview, refresh_Textview_buttom;
	/**
	 * Not read anywhere else in this class; only all_of_med_list feeds the adapter.
	 */
	List<TypeInfoBean> one_of_med_list = new ArrayList<TypeInfoBean>();
	/**
	 * Accumulated results across pages; the listeners append to it, and search, reload and
	 * pull-down clear it.
	 */
	List<TypeInfoBean> all_of_med_list = new ArrayList<TypeInfoBean>();
	SearchMedicineAdapter all_of_adapter;
	TextView title_view;
	TextView tv_no_search_name;
	/**
	 * Read once in initView from the intent; only 1, 2 and 4 choose a title and an add screen.
	 */
	int type;
	private ImageView bt_fininsh;


	// 分页参数
	int querycount = 10;
	/**
	 * 0 asks for the first page; a response with iscontinue "true" sets it to 1 and puts the last
	 * loaded item's id into startid, so the next request continues after that item. Resetting both
	 * to 0 and "0" restarts the search.
	 */
	int querytype = 0;
	String startid = "0";
	private RequestQueue mRequestQueue;
	// 刷新旧参数与刷新新参数
	private boolean isContinue, isRefresh;
	/**
	 * Time text for the pull view's "last updated" label, refreshed on every search response.
	 */
	protected String stringDate;
	/**
	 * Set when an add request succeeds; from then on each onResume clears the list and repeats the
	 * search.
	 */
	boolean isReload = false;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener because it creates all_of_adapter, and the queue
		// must exist before loadData enqueues the first search, which uses whatever text the
		// search field holds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_normal);
		isRefresh = false;
		isContinue = true;
		initView();

		all_of_adapter.setListener(this);
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
		//将Activity添加到BaseApplication里面去等待finish
		BaseApplication.getInstance().addActivity(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		// A filter that returns true cancels every pending request, so no listener runs against
		// this destroyed activity; the queue is stopped afterwards.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}


	/**
	 * 初始化布局和有关控件
	 */
	public void initView() {
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		bt_fininsh = (ImageView) findViewById(R.id.iv_back);
		title_view = (TextView) findViewById(R.id.tv_title);
		ViewUtils.focusView(title_view);
		bt_fininsh.setOnClickListener(this);
		et_search_content = (EditText) findViewById(R.id.et_search_content);


		/**  点击按钮进行搜索  */
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.add_info).setOnClickListener(this);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		id_no_data_view = (LinearLayout) findViewById(R.id.id_no_data_view);
		id_no_data_view.setOnClickListener(this);
		all_of_listview = (PullToRefreshListView) findViewById(R.id.lv_all_of_info);
		all_of_listview.setMode(PullToRefreshBase.Mode.BOTH);
		all_of_listview.setOnRefreshListener(this);
		one_of_textview = (TextView) findViewById(R.id.tv_first);
		tv_no_search_name = (TextView) findViewById(R.id.tv_no_search_name);
		second_load_more = (ImageView) findViewById(R.id.iv_second_view);
		second_load_more.setOnClickListener(this);
		all_of_adapter = new SearchMedicineAdapter(SearchNormalActivity.this,
				all_of_med_list, false);
		all_of_listview.setAdapter(all_of_adapter);
		about_info = (TextView) findViewById(R.id.about_info);

		//得到选择界面传过来的标志及type，然后根据type来区别对待。。。
		type = this.getIntent().getExtras().getInt("type");
		if (type == 1) {
			title_view.setText(getResources().getString(R.string.ill_analysis));
			// The word passed in fills the placeholder of the shared no-result string, so one
			// resource serves all three kinds.
			about_info.setText(getResources().getString(R.string.no_search_info,"疾病"));
		} else if (type == 2) {
			title_view.setText(getResources().getString(R.string.medicine_analysis));
			about_info.setText(getResources().getString(R.string.no_search_info,"药物"));
		} else if (type == 4) {
			title_view.setText(getResources().getString(R.string.sugar_analysis));
			about_info.setText(getResources().getString(R.string.no_search_info,"手术"));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		//如果从添加界面返回的话，重新加载数据
		if(isReload){
			startid = "0";
			querytype = 0;
			all_of_med_list.clear();
			
			loadSearchData();
		}
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Result code 10 with no data intent tells the caller nothing was chosen.
			setResult(10, null);
			finish();
			break;
		case R.id.btn_search:
			//按下搜索时重新加载数据
			startid = "0";
			querytype = 0;
			all_of_med_list.clear();
			
			loadSearchData();
			break;
		case R.id.iv_second_view:
			// Appends the next page using the current startid and querytype.
			loadData();
			break;
		case R.id.add_info:
		case R.id.id_no_data_view:
			// Both the add button and the no-data view submit the text that LoadSearchDataListener
			// copies into tv_no_search_name when a search finds nothing.
			String addInfo = tv_no_search_name.getText().toString();
			addNoSearchData(addInfo);
			break;

		default:
			break;
		}
	}

	/**
	 * 如果数据不存在，可以添加相应的数据
	 *
	 * @param data
	 */
	public void addNoSearchData(String data){
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.add");
		params.put("type", type + "");
		try {
			// UTF-8 is always available, so the catch is not reached in practice.
			params.put("name", URLEncoder.encode(data, "UTF-8"));
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<ResultBean> gsonRequest = new GsonRequest<ResultBean>(
				url, ResultBean.class, null, addSearchDataListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		// The dialog field holds only the latest dialog, and the next listener or error handler
		// closes that one.
		dialog = ProgressDialogUtils.showDialog(SearchNormalActivity.this,"正在加载信息,请稍等...");
	}
	private Response.Listener<ResultBean> addSearchDataListener(){
		return new Response.Listener<ResultBean>() {
			@Override
			public void onResponse(ResultBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 with data marks the list for reload and opens the add screen for the new
				// id; code 4 asks the user to log in. The server message is shown in every case.
				if (response.code == 1) {
					if (response.data != null) {
						isReload = true;
						ResultBean.Data data = response.data;
						Intent intent = null;
						if(type == 1){
							intent = new Intent(SearchNormalActivity.this, AddDiseaseActivity.class);
						}else if(type == 2){
							intent = new Intent(SearchNormalActivity.this, AddMedicineActivity.class);
						}else if(type == 4){
							intent = new Intent(SearchNormalActivity.this, AddSurgeryActivity.class);
						}
						intent.putExtra("id", data.id+"");
						intent.putExtra("name", tv_no_search_name.getText().toString());
						intent.putExtra("type", type);
						startActivityForResult(intent, 10);
					}
				}else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
				Toast.makeText(SearchNormalActivity.this, response.msg, Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * 将添加界面返回的结果传回上一界面
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 comes from both add-screen launches. With data, six extras are copied
		// into a new intent and returned with result 10. Without data, the activity stays open and
		// onResume reloads if isReload is set.
		switch (requestCode) {
		case 10:
			Intent intent = new Intent();
				if(data!=null){
			intent.putExtra("id", data.getExtras().getString("id"));
			intent.putExtra("first_name", data.getExtras().getString("first_name"));
			intent.putExtra("second_name", data.getExtras()
					.getString("second_name"));
			intent.putExtra("third_name", data.getExtras()
					.getString("third_name"));
			intent.putExtra("third_child_name",
					data.getExtras().getString("third_child_name"));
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
	 * 点击实现条目钩子
	 */
	@Override
	public void changeStatus(boolean isFirstView, int position) {
		// 条目全部为不选择，并为当前点击对象改变状态,通知全部条目更新
		all_of_med_list = changeSingleCheckedInfo(all_of_med_list, position);
		all_of_adapter.notifyDataSetChanged();
		// The id is sent as a string, matching the "id" extra sent after an add request.
		String typeId = all_of_med_list.get(position).getId() + "";
		String typeName = all_of_med_list.get(position).getName();
		Intent intent=null;
		if(type == 1){
			intent = new Intent(SearchNormalActivity.this, AddDiseaseActivity.class);
		}else if(type == 2){
			intent = new Intent(SearchNormalActivity.this, AddMedicineActivity.class);
		}else if(type == 4){
			intent = new Intent(SearchNormalActivity.this, AddSurgeryActivity.class);
		}
		intent.putExtra("id", typeId);
		intent.putExtra("name", typeName);
		intent.putExtra("type", type);
		startActivityForResult(intent, 10);

	}

	/**
	 * 改变选中状态的方法
	 *
	 * @param list
	 * @param position
	 * @return
	 */
	public List<TypeInfoBean> changeSingleCheckedInfo(List<TypeInfoBean> list,
			int position) {
		// Example: three items with position 1 give flags false, true, false. A position outside
		// 0..size-1 leaves every item unchecked.
		List<TypeInfoBean> courseInfos = new ArrayList<TypeInfoBean>();
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				list.get(i).setChecked(true);
			} else {
				list.get(i).setChecked(false);
			}
			courseInfos.add(list.get(i));
		}
		return courseInfos;
	}

	/**
	 * 加载数据，通过type值来区分是哪个界面来的查询数据
	 */
	public void loadData() {

		// Builds the same request as loadSearchData but routes the answer to LoadDataListener and
		// always shows the dialog.
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.search");
		params.put("btype", type + "");
		params.put("querytype", querytype + "");
		params.put("querycount", querycount + "");
		params.put("startid", startid);
		try {
			params.put("key", URLEncoder.encode(et_search_content.getText().toString(), "UTF-8"));
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<TotalTypeInfoBean> gsonRequest = new GsonRequest<TotalTypeInfoBean>(
				url, TotalTypeInfoBean.class, null, LoadDataListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(SearchNormalActivity.this,"正在加载中，请稍后...",true);
	}
	private Response.Listener<TotalTypeInfoBean> LoadDataListener() {
		return new Response.Listener<TotalTypeInfoBean>() {
			public void onResponse(TotalTypeInfoBean response) {
				ProgressDialogUtils.Close(dialog);

				if (response.code == 1) {
					if (response.data != null) {
						all_of_med_list.addAll(response.data.list);
						// isContinue drives whether pull-up fetches another page or shows the
						// no-more-data state.
						isContinue = Boolean.parseBoolean(response.data.iscontinue);
						// For example, if the last appended item has id 57, startid becomes "57"
						// and querytype 1 for the next page; otherwise the load-more image is
						// hidden.
						if (response.data.iscontinue.equals("true")) {
							querytype = 1;
							startid = all_of_med_list.get(
									all_of_med_list.size() - 1).getId()
									+ "";
						} else {
							second_load_more.setVisibility(View.GONE);
						}
						
						// With nothing loaded there is nothing to continue from, so the load-more
						// image is hidden as well.
						if(all_of_med_list.size() == 0){
							second_load_more.setVisibility(View.GONE);
						}

						all_of_adapter.setData(all_of_med_list);
						all_of_adapter.notifyDataSetChanged();
					}

				}else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by all three request kinds. It clears the refresh flag and ends any pull
				// animation so the list does not stay stuck in its refreshing state, then closes
				// the dialog.
				isRefresh = false;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	/**
	 * 加载查询字段的数据
	 */
	public void loadSearchData() {

		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "analysisitem.search");
		params.put("btype", type + "");
		params.put("querytype", querytype + "");
		params.put("querycount", querycount + "");
		params.put("startid", startid);
		try {
			params.put("key", URLEncoder.encode(et_search_content.getText().toString(), "UTF-8"));
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<TotalTypeInfoBean> gsonRequest = new GsonRequest<TotalTypeInfoBean>(
				url, TotalTypeInfoBean.class, null, LoadSearchDataListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		// During a pull refresh the list shows its own indicator, so the blocking dialog is
		// skipped.
		if (!isRefresh) {
			dialog = ProgressDialogUtils.showDialog(SearchNormalActivity.this,"正在加载中，请稍后...",true);
		}
	}

	private Response.Listener<TotalTypeInfoBean> LoadSearchDataListener() {
		return new Response.Listener<TotalTypeInfoBean>() {
			public void onResponse(TotalTypeInfoBean response) {
				ProgressDialogUtils.Close(dialog);
				// 现在时间
				stringDate = DataFormatUtils.getStringDate();
				all_of_listview.setLastUpdatedLabel("最后更新:" + stringDate);
				// Ends the pull animation on every response, success or not.
				new FinishRefresh().execute();
				if (response.code == 1) {
					if (response.data != null) {
						isContinue = Boolean.parseBoolean(response.data.iscontinue);
						
						// querytype 1 means this page was appended, so the count of new rows is
						// reported at the bottom. A pull-down refresh (querytype 0, isRefresh
						// true) clears the old rows only now, so they stay visible while the
						// request is in flight.
						if (querytype == 1) {
							ViewUtils.textViewAnimation(refresh_Textview_buttom,
									"更新完成" + response.data.list.size()+"条数据", 1);
						} else if (isRefresh) {
							all_of_med_list.clear();
							ViewUtils.textViewAnimation(refresh_Textview,
									"加载数据完毕", 0);
						}

						// An empty answer with nothing loaded shows the no-data view with the
						// searched text and returns without touching the list.
						if(response.data.list.size()==0 && all_of_med_list.isEmpty()){
							all_layout.setVisibility(View.GONE);
							id_no_data_view.setVisibility(View.VISIBLE);
							tv_no_search_name.setText(et_search_content.getText().toString());
							isRefresh = false;
							return;
						}else{
							// Any rows, old or new, bring the list back and hide the no-data view.
							all_layout.setVisibility(View.VISIBLE);
							id_no_data_view.setVisibility(View.GONE);
						}

						// Rows are appended after the old ones; the continuation point is taken
						// from the last row afterwards.
						all_of_med_list.addAll(response.data.list);


						all_of_adapter.setData(all_of_med_list);
						all_of_adapter.notifyDataSetChanged();
						// Same continuation rule as LoadDataListener: the last row's id becomes
						// the next startid.
						if (response.data.iscontinue.equals("true")) {
							querytype = 1;
							startid = all_of_med_list.get(
									all_of_med_list.size() - 1).getId()
									+ "";
						} else {
							second_load_more.setVisibility(View.GONE);
						}
						
						
					}

				}else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}

				// Reset on every response path except the empty-result return above, which resets
				// it itself.
				isRefresh = false;
			}
		};
	}



	/**
	 * 完成数据请求
	 *
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * No background work; the task exists so onRefreshComplete runs in onPostExecute, on the
		 * main thread after the current callback has returned.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Returns the pull-to-refresh view from its refreshing state to idle.
			all_of_listview.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Header labels only; the true, false arguments select the pull-down loading layout.
		all_of_listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		all_of_listview.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		all_of_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		// Restarts from the first page and marks a refresh, so the response clears the old rows
		// and no dialog is shown.
		startid = "0";
		querytype = 0;
		isContinue = true;
		isRefresh = true;
		loadSearchData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Footer labels are set to defaults first, then overwritten by whichever branch below
		// runs.
		all_of_listview.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		all_of_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		all_of_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
		
		// isContinue comes from the last response's iscontinue value. When it is true, the next
		// page is requested with the stored startid.
		if (isContinue) {
			all_of_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			all_of_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			all_of_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			isRefresh = true;
			loadSearchData();
		} else {	
			// When nothing more remains, the footer text says so, and FinishRefresh still ends the
			// pull; otherwise the footer would stay in its refreshing state.
			ViewUtils.textViewAnimation(refresh_Textview_buttom,
					"没有数据啦", 1);
			all_of_listview.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			all_of_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			all_of_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			new FinishRefresh().execute();
			return;
		}

	}

}

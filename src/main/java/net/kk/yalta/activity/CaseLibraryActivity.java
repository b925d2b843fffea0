/*
 * Shows two lists of cases, the user's own and other users', and lets the user page through them
 * or search the second list. On create it requests `asklibrary.index` for the first three of each
 * list. Taps on a list's footer request further pages with `asklibrary.getlist`. Pressing Enter in
 * the search box replaces the second list with `asklibrary.search` results. All requests share one
 * Volley queue and one progress dialog. The page counters, the continue flags, `type` and
 * `isSearch` are shared state that `onClick` sets before a request and the response handlers read
 * afterward.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.CaseLibraryAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.CaseLibrary;
import net.kk.yalta.bean.CaseLibrary.Data.AskData.Case;
import net.kk.yalta.bean.CaseSearch;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

public class CaseLibraryActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Starts as the list given to the adapter, but each response reassigns it to that response's
	 * list, so afterward it holds only the latest received page.
	 */
	public ArrayList<Case> myCases;
	
	public ArrayList<Case> otherCases;
	
	private ListView lv_my_case;
	
	private ListView lv_other_case;
	
	private RequestQueue mRequestQueue;
	
	private CaseLibraryAdapter myCaseAdapter;
	
	private CaseLibraryAdapter otherCaseAdapte;
	
	private Dialog mDialog;

	private ImageView iv_back;
	
	private ImageView iv_my_case_footer;
	
	private ImageView iv_other_case_footer;
	
	private LinearLayout ll_my_case;
	
	/**
	 * Set to 1 by the first load and raised before each `getlist` request, so the first footer tap
	 * asks for page 2.
	 */
	private int myPageIndex;//我的案例请求页码
	
	private int otherPageIndex;//其他案例请求页码
	
	private ScrollView scrollview;
	
	/**
	 * Is 0 for the user's own list and 1 for the other list, and `disposeGetListMore` reads it to
	 * pick which adapter receives a page.
	 */
	private int type;
	
	private EditText et_search;
	
	/**
	 * Reset to 0 on Enter and raised before each search request, so a new search starts at page 1.
	 */
	private int searchPageIndex;
	
	private String searchStr;
	
	/**
	 * Is false until the first page of a new search arrives; while false, that page replaces the
	 * other list instead of being appended.
	 */
	private boolean isSearch;

	/**
	 * Is cleared when a page comes back empty or the first load returns fewer than three cases;
	 * the footer then only shows a toast.
	 */
	private boolean isMyContinue = true;
	
	private boolean isOtherContinue = true;
	
	private TextView tv_other_case;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adjust-pan makes the window pan rather than resize when the keyboard opens for the
		// search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caselibrary);
		initView();
		// Must run after `initView`, because it uses the request queue and adapters created there.
		getListsFirst();//获取首页显示案例列表前三条
		BaseApplication.getInstance().addActivity(this);
	}
	
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("案例库");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		lv_my_case = (ListView) findViewById(R.id.lv_my_case);
		lv_other_case = (ListView) findViewById(R.id.lv_other_case);
		
		iv_my_case_footer = (ImageView) findViewById(R.id.iv_my_case_footer);
		iv_my_case_footer.setOnClickListener(this);
		
		iv_other_case_footer = (ImageView) findViewById(R.id.iv_other_case_footer);
		iv_other_case_footer.setOnClickListener(this);
		
		ll_my_case = (LinearLayout) findViewById(R.id.ll_my_case);
		
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		
		et_search = (EditText) findViewById(R.id.et_search);
		
		tv_other_case =(TextView)findViewById(R.id.tv_other_case);
		
		// Both adapters get empty lists at once, so the ListViews have adapters before any
		// response arrives.
		myCases = new ArrayList<Case>();
		otherCases = new ArrayList<Case>();
		myCaseAdapter = new CaseLibraryAdapter(this);
		otherCaseAdapte = new CaseLibraryAdapter(this);
		myCaseAdapter.setData(myCases);
		otherCaseAdapte.setData(otherCases);
		lv_my_case.setAdapter(myCaseAdapter);
		lv_other_case.setAdapter(otherCaseAdapte);
		
		scrollview.smoothScrollTo(0, 0);
		
		mRequestQueue = Volley.newRequestQueue(this);
		
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN makes one Enter press start one search rather than
				// two. Returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					searchStr = et_search.getText().toString().trim();
					// These resets make the coming response replace the other list and ask for
					// page 1, five cases per page.
					isSearch = false;
					searchPageIndex = 0;
					searchCase(5);
				}
				return false;
			}
		});
		
		lv_my_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				startActivity(new Intent(CaseLibraryActivity.this,SolutionsCaseActivity.class)
					.putExtra("caseId", myCaseAdapter.getItem(position).id));
			}
		});

		lv_other_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				startActivity(new Intent(CaseLibraryActivity.this,SolutionsCaseActivity.class)
					.putExtra("caseId", otherCaseAdapte.getItem(position).id));
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(mDialog);
		// The filter accepts every request, so all pending requests are cancelled before the queue
		// stops and no listener touches the finished activity.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	private void getListsMore(int type){
		Map<String, String> params = new HashMap<String, String>();
		String accessToken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "asklibrary.getlist");
		params.put("type",String.valueOf(type));
		int pageIndex;
		// `type` 0 pages the user's own list and anything else pages the other list.
		if(type == 0){
			pageIndex = myPageIndex;
		}else{
			pageIndex = otherPageIndex;
		}
		params.put("pageindex", String.valueOf(pageIndex));
		// This matches the `querycount` of 3 used by the first load.
		params.put("pagesize", "3");
		params.put("accesstoken", URLEncoderUtils.encoder(accessToken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		Log.d("CaseLibraryActivity", "asklibrary.getlist");
		// The response copies this final value back into `type`, so the page goes to the list that
		// asked for it even if `type` has changed since.
		final int requestType = type;
		GsonRequest<CaseSearch> gsonRequest = new GsonRequest<CaseSearch>(url, CaseSearch.class, null, new Response.Listener<CaseSearch>() {
			@Override
			public void onResponse(CaseSearch response) {
				CaseLibraryActivity.this.type = requestType;
				getListMoreListener().onResponse(response);
			}
		},DataErrorListener());
		mRequestQueue.add(gsonRequest);
		mDialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...", true);
	}

	private Response.Listener<CaseSearch> getListMoreListener() {
		return new Response.Listener<CaseSearch>() {
			@Override
			public void onResponse(CaseSearch response) {
				Log.d("CaseLibraryActivity", ".......................");
				ProgressDialogUtils.Close(mDialog);
				// Code 1 is handled as data and code 4 opens the login dialog. Any other code only
				// closes the progress dialog.
				if (response.code == 1) {
					disposeGetListMore(response);
				} else if (response.code==4) {
					Util.showGoLoginDialog(CaseLibraryActivity.this);
				}
			}
		};
	}

	private void disposeGetListMore(CaseSearch response) {
		// The type field is set from the request that this response answers, and picks which
		// list the page goes to.
		if(type == 0){
			myCases = response.data.list;
			//如果返回的数组为空就代表请求到头，没有数据了
			if(response.data.list.size() == 0){
				isMyContinue = false;
			}else{
				isMyContinue = true;
			}
			myCaseAdapter.addData(myCases);
		}else{
			otherCases = response.data.list;
			//如果返回的数组为空就代表请求到头，没有数据了
			if(response.data.list.size() == 0){
				isOtherContinue = false;
			}else{
				isOtherContinue = true;
			}
			otherCaseAdapte.addData(otherCases);
		}
	}
	
	//搜索其他案例
	private void searchCase(int pageSize) {
		// When `getAPNType` returns -1, the method returns before raising `searchPageIndex`, so a
		// retry asks for the same page.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "asklibrary.search");
			params.put("key", URLEncoderUtils.encoder(searchStr));
			// The counter is raised before the URL is built, so after Enter's reset the pages
			// requested run 1, 2, 3 and so on.
			searchPageIndex ++;
			params.put("pageindex", String.valueOf(searchPageIndex));
			params.put("pagesize", String.valueOf(pageSize));
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			GsonRequest<CaseSearch> gsonRequest = new GsonRequest<CaseSearch>(url, CaseSearch.class, null, searchSolutionCaseListener(),DataErrorListener());
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			mRequestQueue.add(gsonRequest);
			mDialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...");
		}
	}
	
	private Response.Listener<CaseSearch> searchSolutionCaseListener() {
		return new Response.Listener<CaseSearch>() {

			@Override
			public void onResponse(CaseSearch response) {
				Log.d("CaseLibraryActivity", "searchSolutionCaseListener");
				ProgressDialogUtils.Close(mDialog);
				if (response.code == 1) {
					disposeData(response);
				} else if (response.code==4) {
					Util.showGoLoginDialog(CaseLibraryActivity.this);
				}
			}
		};
	}

	private void disposeData(CaseSearch response) {
		//隐藏其他俩view
		ll_my_case.setVisibility(View.GONE);
		tv_other_case.setVisibility(View.GONE);
		
		// Only the first page of a new search clears the list, and later pages are appended to it.
		if(!isSearch){
			otherCases.clear();
			otherCaseAdapte.clear();
			isSearch = true;
		}
		otherCases = response.data.list;
		otherCaseAdapte.addData(otherCases);
		// An empty page hides the footer, so no further search pages can be requested until Enter
		// is pressed again.
		if(otherCases.size() == 0){
			ToastUtils.ShowShort(this, "没有搜索到您需要的数据");
			iv_other_case_footer.setVisibility(View.GONE);
			
		}else{
			iv_other_case_footer.setVisibility(View.VISIBLE);
		}
	}

	private void getListsFirst() {
		Map<String, String> params = new HashMap<String, String>();
		String accessToken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "asklibrary.index");
		params.put("accesstoken", URLEncoderUtils.encoder(accessToken));
		params.put("querycount", "3");
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		Log.d("CaseLibraryActivity", "asklibrary.index");
		GsonRequest<CaseLibrary> gsonRequest = new GsonRequest<CaseLibrary>(url, CaseLibrary.class, null, getSolutionCaseListener(),DataErrorListener());
		// The timeout is 20000 ms with one retry, using the default backoff multiplier.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(gsonRequest);
		mDialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...");
	}
	
	private Response.Listener<CaseLibrary> getSolutionCaseListener() {
		return new Response.Listener<CaseLibrary>() {

			@Override
			public void onResponse(CaseLibrary response) {
				Log.d("CaseLibraryActivity", ".......................");
				ProgressDialogUtils.Close(mDialog);
				if (response.code == 1) {
					disposeData(response);
				} else if (response.code==4) {
					Util.showGoLoginDialog(CaseLibraryActivity.this);
				}
			}
		};
	}

	protected void disposeData(CaseLibrary response) {
		// This response holds the first page of each list, so both counters start at 1.
		otherPageIndex = 1;
		myPageIndex = 1;
		myCases = response.data.myaskdata.list;
		myCaseAdapter.setData(myCases);
		// No own cases hides the whole section. For example, a first page of two cases is less
		// than the three asked for, so `isMyContinue` becomes false and a footer tap only shows a
		// toast.
		if (myCases.size() == 0) {
			ll_my_case.setVisibility(View.GONE);
		} else if(myCases.size() < 3){
			isMyContinue = false;
		}
		otherCases = response.data.otheraskdata.list;
		otherCaseAdapte.setData(otherCases);
	}
	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w("CaseLibraryActivity", error.toString());
				// Any Volley error, on any of the three requests, closes the shared dialog and
				// shows the network-failure toast.
				ProgressDialogUtils.Close(mDialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}

		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_my_case_footer:
			// The counter is raised before the request, which `getListsMore` then reads through
			// `myPageIndex`.
			if(isMyContinue){
				type = 0;
				myPageIndex ++;
				getListsMore(0);
			}else{
				ToastUtils.ShowShort(this, "没有更多数据了");
			}
			break;
		case R.id.iv_other_case_footer:
			// `tv_other_case` is GONE only once search results have been shown, so this footer tap
			// then fetches the next search page of five.
			if(tv_other_case.getVisibility() == View.GONE){
				searchCase(5);
			}else{
				if(isOtherContinue){
					type = 1;
					otherPageIndex ++;
					getListsMore(1);
				}else{
					ToastUtils.ShowShort(this, "没有更多数据了");
				}
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Shows a list of quick-reply phrases in two parts, server defaults and the user's own phrases,
 * and returns the tapped phrase's text to the caller. onResume posts a "commonphrase.getlist"
 * request through the activity's Volley queue, and LoadDataListener copies each returned list into
 * both its backing field and its adapter. Custom rows have a swipe menu: edit opens
 * AddReplyActivity, and delete posts "commonphrase.delete" and then reloads the whole list on
 * success. A progress dialog is held in the shared dialog field so that either the success or the
 * error listener can close it.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.SystemReplyAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AddReplyBean;
import net.kk.yalta.bean.ReplyBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class QuicklyReplyActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, tv_add;
	private ImageView iv_back;
	private ListView child_listview;
	private SwipeMenuListView item_list_default;
	/**
	 * Backing lists for the two adapters. The item-click handlers look up rows here by list
	 * position, so a list must be replaced together with its adapter's data, as LoadDataListener
	 * does.
	 */
	private ArrayList<ReplyBean.Customlist> sysData, defData;
	private SystemReplyAdapter systemReplyAdapter,deftemReplyAdapter;
	private Dialog dialog;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quicklyreply);
		
		// One queue per activity. It is stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
		sysData = new ArrayList<ReplyBean.Customlist>();
		defData = new ArrayList<ReplyBean.Customlist>();
		
		initView();
	}
	
	
	@Override
	public void onResume() {
		// Loading here rather than in onCreate means the custom list is fetched again each time
		// the user comes back from AddReplyActivity after adding or editing a phrase.
		loadData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	private void loadData() {
		// A value of -1 means there is no network. Returning before the dialog is shown keeps a
		// progress dialog from being left open with no request to close it.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "commonphrase.getlist");
		params.put("accesstoken", BaseApplication.getInstance()
				.getUserInfoBean().accesstoken);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = YaltaConstants.KEIV_URL;
		GsonRequestPost<ReplyBean> gsonRequest = new GsonRequestPost<ReplyBean>(
				url, ReplyBean.class, null, LoadDataListener(),
				DataErrorListener(), params);
		// The dialog goes into a field because the success and error listeners run later and must
		// close this same instance.
		dialog = ProgressDialogUtils.showDialog(QuicklyReplyActivity.this,
				"正在请求数据，请稍候");
		// Volley adds timeout × multiplier to the timeout on each retry. Here that is 20000 ms for
		// the first try and 40000 ms for the single retry.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
	}


	private Response.Listener<ReplyBean> LoadDataListener() {
		return new Response.Listener<ReplyBean>() {
			@Override
			public void onResponse(ReplyBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 means success and code 4 asks the user to log in again. Any other code is
				// ignored after the dialog closes. A null list keeps whatever that list showed
				// before.
				if (response.code == 1) {
					if (response.data != null) {
						if(response.data.defaultlist != null){
							sysData = response.data.defaultlist;
							systemReplyAdapter.setData(sysData);
							systemReplyAdapter.notifyDataSetChanged();
						}
						
						if(response.data.customlist != null){
							defData = response.data.customlist;
							deftemReplyAdapter.setData(defData);
							deftemReplyAdapter.notifyDataSetChanged();
						}
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(QuicklyReplyActivity.this);
				}
			}
		};
	}
	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Also used by delete(), which never opens a dialog, so this may close a dialog
				// from an earlier load.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
				
			}
		};
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("快速回复");
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		child_listview = (ListView) findViewById(R.id.item_list_view);
		child_listview.setFocusable(true);
		child_listview.setFocusableInTouchMode(true);
		child_listview.requestFocus();
		systemReplyAdapter = new SystemReplyAdapter(this, 1);
		child_listview.setAdapter(systemReplyAdapter);
		child_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent();
				// Result code 202 with a "content" extra hands the chosen phrase back to the
				// caller. The activity then closes.
				intent.putExtra("content",sysData.get(position).content);
				setResult(202, intent);
				finish();
			}
		});

		
		item_list_default = (SwipeMenuListView) findViewById(R.id.item_list_default);
		deftemReplyAdapter  = new SystemReplyAdapter(this,2);
		item_list_default.setAdapter(deftemReplyAdapter);
		item_list_default.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent();
				intent.putExtra("content", defData.get(position).content);
				setResult(202, intent);
				finish();
			}
		});
		// Menu items are indexed in the order the creator adds them. The edit icon is added first
		// (index 0) and the delete icon second (index 1), which matches the cases below.
		item_list_default.setMenuCreator(creator);
		item_list_default.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Passing id and content opens AddReplyActivity on an existing phrase. The
					// tv_add button starts it with no extras, for a new phrase.
					Intent intent = new Intent(QuicklyReplyActivity.this, AddReplyActivity.class);
					intent.putExtra("id",defData.get(position).id);
					intent.putExtra("content", defData.get(position).content);
					startActivity(intent);
					break;
				case 1:
					delete(position);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Called for each swipeable row. It builds two 90 dp buttons: a blue one with the edit icon,
	 * then a red one with the delete icon.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "edit" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					QuicklyReplyActivity.this);
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0, 153,
					255)));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set a icon
			deleteItem.setIcon(R.drawable.ic_edit_reply);
			// add to menu
			menu.addMenuItem(deleteItem);

			// create "delete" item
			SwipeMenuItem editItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			editItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
					37)));
			// set item width
			editItem.setWidth(dp2px(90));
			// set a icon
			editItem.setIcon(R.drawable.ic_delete_reply);
			// add to menu
			menu.addMenuItem(editItem);
		}
	};

	/**
	 * index is a position in defData. No progress dialog is shown, and the row stays on screen
	 * until the reload that follows a successful response.
	 */
	protected void delete(int index) {
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "commonphrase.delete");
		params.put("id", defData.get(index).id+"");
		params.put("accesstoken", BaseApplication.getInstance()
				.getUserInfoBean().accesstoken);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = YaltaConstants.KEIV_URL;
		GsonRequestPost<AddReplyBean> gsonRequest = new GsonRequestPost<AddReplyBean>(
				url, AddReplyBean.class, null, LoadDeleteDataListener(),
				DataErrorListener(), params);
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
	}

	private Response.Listener<AddReplyBean> LoadDeleteDataListener() {
		return new Response.Listener<AddReplyBean>() {
			@Override
			public void onResponse(AddReplyBean response) {
				// The server's message is shown whatever the code. Only code 1 reloads the list,
				// so the deleted row disappears.
				ToastUtils.ShowShort(getApplicationContext(), response.msg);
				if(response.code == 1){
					loadData();
				}else if(response.code == 4){
					Util.showGoLoginDialog(QuicklyReplyActivity.this);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_add:
		    Intent intent = new Intent(this,AddReplyActivity.class);
		    startActivity(intent);
			break;
		}

	}

	/**
	 * Scales dp by the screen density and cuts off the fraction. For example, 90 dp at density 2.0
	 * gives 180 px, and at density 1.5 it gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}

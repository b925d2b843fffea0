/*
 * Shows a paged, pull-to-refresh list of the user's messages fetched with the message.list action,
 * opens a detail screen on tap, and deletes a message on long press after confirmation. onCreate
 * builds the views and loads page 1. Pull-down, a successful delete and certain activity results
 * reset to page 1 and reload, while pull-up requests the next page. Paging state lives in index,
 * isContinue, isRefresh and isshowdialog: callers set them before loadData, and the response and
 * error listeners read and reset them. One lazily created Volley queue carries the list and delete
 * requests and is stopped in onDestroy.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import net.kk.yalta.adapter.MessageCenterAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.bean.MessageCenterBean;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.ViewUtils;
import net.kk.yalta.view.AlertDialog;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, MessageCenterAdapter.MsgCenterListener{
	private MessageCenterAdapter msg_adapter;
	private ArrayList<MessageCenterBean.Data.ItemData> mList;
	private PullToRefreshListView lv_msg;
	private Dialog progressDialog;
	/**
	 * True while a pull gesture or a quiet reload is running. It stops loadData from showing the
	 * blocking progress dialog, and on page 1 it makes the response clear mList before adding.
	 * Both listeners set it back to false.
	 */
	private boolean isRefresh;
	/**
	 * The last iscontinue flag from the server. When false, pull-up shows the no-more-data labels
	 * instead of sending a request.
	 */
	private boolean isContinue;
	/**
	 * When false, the top banner after a page-1 reload is skipped. Delete and returning from an
	 * edit screen clear it, and every response sets it back to true.
	 */
	private boolean isshowdialog;
	/**
	 * 1-based page number of the next request, sent as pageindex. It advances by one after each
	 * successful page.
	 */
	private int index ;
	private final static int SIZE = 10;
	private TextView refresh_Textview_buttom;
	private TextView refresh_Textview;
	protected String stringDate;
	private TextView tv_tilte;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message_center);
		index = 1;
		isRefresh = false;
		isContinue = true;
		isshowdialog = true;
		initView();
		addListtener();
		loadData();
	}
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	/**
	 * Creates the queue on first use and reuses it after that, so onDestroy has a single queue to
	 * stop.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}
	public interface ChangeFragmentListener {
		public void change(int position);
	}
	public ChangeFragmentListener cf;

	public void setListener(ChangeFragmentListener listener) {
		this.cf = listener;
	}
	
	/**
	 * Builds the message.list parameters for page index with a page size of 10, merges in the
	 * default parameters and posts them. Callers must set index and the flags first, because the
	 * response listener reads them to decide between clearing and appending.
	 */
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "message.list");
		params.put("accesstoken", accesstoken);
		params.put("pageindex", index+"");
		params.put("pagesize", "10");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		System.out.println("消息中心-----+URL+---message.list");
		LogUtils.logErro("kktest", "message.list");
		GsonRequestPost<MessageCenterBean> gsonRequestPost = new GsonRequestPost<MessageCenterBean>(url, MessageCenterBean.class, null, loadListener(), errorListener(), params);
		RequestQueue requestQueue =	getRequestQueue();
		// Pull gestures show their own spinner, so the modal dialog appears only when isRefresh is
		// false.
		if(!isRefresh){
			progressDialog = ProgressDialogUtils.showDialog(MessageCenterActivity.this,"正在加载中,请稍等...");
		}
	    requestQueue.add(gsonRequestPost);
	}
	
	public Response.Listener<MessageCenterBean> loadListener() {
		return new Response.Listener<MessageCenterBean>() {

			@Override
			public void onResponse(MessageCenterBean response) {
				ProgressDialogUtils.Close(progressDialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_msg.setLastUpdatedLabel("最后更新:" + stringDate);
				// Ends the pull spinner whatever the response code is.
				new FinishRefresh().execute();
				if (response.code==1) {
					// A later page is being appended. For example, with index 2 and 7 items
					// returned, the bottom banner reports 7 items updated.
					if (index!=1) {
						//设定底部提示消息几条条数据动画
						ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成"+(response.data.list!=null?response.data.list.size():0)+"条数据", 1);
					}else{
						//下拉刷新清楚数据
						if (isRefresh) {
							mList.clear();
							if (isshowdialog) {
								//设定顶部提示消息几条条数据动画
								ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
							}
							
						}
					}
					// Incremented before the null check, so a successful response with no list
					// still moves on to the next page number.
					index++;
					if (response.data.list!=null) {
						// isContinue changes only when a list is present; otherwise the previous
						// value stays.
						isContinue = response.data.iscontinue;
						mList.addAll(response.data.list);
					}
					
					// notified also when empty, so the last message deleted leaves the list
					msg_adapter.setData(mList);
					msg_adapter.notifyDataSetChanged();
				} else if (response.code == 4) {
					ToastUtils.ShowShort(getApplicationContext(), response.msg+"");
				}
				isRefresh = false;
				isshowdialog = true;
				
			}
		};
	}
	
	/**
	 * Shared by the list and delete requests. It resets the flags so the next load uses the
	 * default dialog and banner behaviour.
	 */
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isRefresh = false;
				isshowdialog = true;
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	private void addListtener() {
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		tv_tilte.setOnClickListener(this);
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_tilte = (TextView) findViewById(R.id.tv_title);
		tv_tilte.setText("消息中心");
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		lv_msg = (PullToRefreshListView) findViewById(R.id.lv_msg);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page;
		// the two callbacks below handle them.
		lv_msg.setMode(PullToRefreshBase.Mode.BOTH);
		lv_msg.setOnRefreshListener(this);
		mList = new ArrayList<MessageCenterBean.Data.ItemData>();
		msg_adapter = new MessageCenterAdapter(getApplication());
		msg_adapter.setListener(this);
		lv_msg.setAdapter(msg_adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_msg.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		lv_msg.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"释放刷新...");
		lv_msg.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		// Resetting index to 1 with isRefresh true makes the response clear the list and refill it
		// from the first page.
		index = 1;
		isContinue = true;
		isRefresh = true;
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		lv_msg.getLoadingLayoutProxy(false, true).setPullLabel(
				"下拉刷新...");
		lv_msg.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"释放刷新...");
		lv_msg.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");
		// isContinue reflects the last page's iscontinue flag. index is left unchanged, so the
		// next page is fetched and appended.
		if (isContinue) {
			lv_msg.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_msg.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_msg.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			loadData();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_msg.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦");
			lv_msg.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦");
			lv_msg.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦");
			// No request is sent on this path, so the spinner has to be ended here.
			new FinishRefresh().execute();
		}
	}
	/**
	 * Does no background work. onPostExecute calls onRefreshComplete on the main thread after the
	 * current callback has returned, and every refresh path uses it to end the spinner.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			return null;
		}
		protected void onPostExecute(Void result) {
			lv_msg.onRefreshComplete();
		}
	}

	@Override
	public void shortClick(int position) {
		if (mList.get(position).type==1) {
			Intent intent = new Intent(getApplicationContext(),OrderSuccessActivity.class);
			intent.putExtra("patient_id", mList.get(position).dataid);
			startActivity(intent);	
		}else if (mList.get(position).type==2) {
			//血压类型
			Intent intents=new Intent(getApplication(), BloodPressureEditActivity.class);
			intents.putExtra("userid", mList.get(position).userid+"");
			intents.putExtra("dataid", mList.get(position).dataid+"");
			startActivityForResult(intents,1);
		}else if (mList.get(position).type==3) {
			Intent intent = new Intent(getApplication(),
					OrderAskForActivity.class);
			intent.putExtra("pat_id", mList.get(position).dataid);
			startActivityForResult(intent,2);
		}
	}
	@Override
	public void longClick(int position) {
		showDialog(Integer.valueOf(position));
	}
	public void showDialog(final Integer position) {
		new AlertDialog(this).builder().setTitle("删除消息")
				.setMsg("您确定要删除此消息么？").setCancelable(true)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(position);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
	/**
	 * Sends message.delete with the id of the item at position. The list is not edited locally; it
	 * is reloaded from page 1 once the server confirms the delete.
	 */
	protected void delete(int position) {
		Map<String, String> params = new HashMap<String, String>();
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "message.delete");
		params.put("accesstoken", accesstoken);
		params.put("id", mList.get(position).id+"");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		LogUtils.logErro("-----kktest-----=:", "message.delete");
		GsonRequestPost<BaseItem> gsonRequestPost = new GsonRequestPost<BaseItem>(url, BaseItem.class, null, DeleteListener(), errorListener(), params);
		RequestQueue requestQueue =	getRequestQueue();
		progressDialog = ProgressDialogUtils.showDialog(MessageCenterActivity.this,"正在删除中,请稍等...");
	    requestQueue.add(gsonRequestPost);
	}
	public Response.Listener<BaseItem> DeleteListener() {
		return new Response.Listener<BaseItem>(){
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(),
						response.msg);
				if (response.code==1) {
					//删除数据成功
					index = 1;
					isContinue = true;
					isRefresh = true;
					isshowdialog = false;
					loadData();
				}else if (response.code==4) {
					ToastUtils.ShowShort(getApplicationContext(), response.msg+"");
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode. Results 1 and 2 both trigger the same
		// quiet page-1 reload, and any other result leaves the list as it is.
		switch (resultCode) {
		case 1://血压更新标示
			index = 1;
			isContinue = true;
			isRefresh = true;
			isshowdialog = false;
			loadData();
			break;
		case 2://病人处理标示
			index = 1;
			isContinue = true;
			isRefresh = true;
			isshowdialog = false;
			loadData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

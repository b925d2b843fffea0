/*
 * Shows the chat history of one case, identified by the long "id" extra, with the doctor name from
 * the "doctorName" extra in the header. onCreate binds views, sets the header, requests the list
 * through the activity's own Volley queue and registers the activity with the application.
 * onDestroy removes that registration and stops the queue. A code 1 response attaches the adapter
 * and fills it, code 4 opens the login dialog, and the server message is toasted in every case.
 */
package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ChatHistoryAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ChatHistoryBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

public class ChatShowActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_conversation;
	private RequestQueue mRequestQueue;
	private TextView tv_taklname;
	private ChatHistoryAdapter chatAdapter;
	private long id;
	private String doctorName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatshow);
		mRequestQueue = Volley.newRequestQueue(this);
		// The current field value, 0 on a fresh activity, is the fallback when the extra is
		// missing.
		id = getIntent().getLongExtra("id", id);
		doctorName= getIntent().getStringExtra("doctorName");
		initView();
		// Must follow initView, which binds tv_taklname; a missing doctorName extra is null and is
		// concatenated as the text null.
		tv_taklname.setText(doctorName+"医生已解决");
		loadData();
		BaseApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	private void loadData() {
		if (CheckNetUtils.getAPNType(this)==-1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "case.getchatlist");
			// Appending an empty string turns the long id into its decimal text.
			params.put("askid", id+"");
			params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
			// Defaults are added last here, so a default entry with the same key as action, askid
			// or accesstoken replaces it.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			GsonRequest<ChatHistoryBean> gsonRequest = new GsonRequest<ChatHistoryBean>(
					url , ChatHistoryBean.class, null,
					LoadDataListener(), DataErrorListener());
			mRequestQueue.add(gsonRequest);
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_conversation = (ListView) findViewById(R.id.lv_conversation);
		tv_taklname = (TextView) findViewById(R.id.tv_taklname);
		chatAdapter = new ChatHistoryAdapter(this);
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	private Response.Listener<ChatHistoryBean> LoadDataListener() {
		return new Response.Listener<ChatHistoryBean>() {
			@Override
			public void onResponse(ChatHistoryBean response) {
				if (response.code==1) {
					ArrayList<ChatHistoryBean.ChatHistoryItem> chatlist = response.data.chatlist;
					// The adapter is attached to the list only once a successful response arrives;
					// before that the list has none.
					lv_conversation.setAdapter(chatAdapter);
					chatAdapter.setData(chatlist);
					chatAdapter.notifyDataSetChanged();
				}else if(response.code == 4){
					Util.showGoLoginDialog(ChatShowActivity.this);
				}
				// Runs for every response code, including success and the login case, so the
				// server message is always toasted.
				Toast.makeText(getApplicationContext(), response.msg, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			default:
				break;
		}
	}
}

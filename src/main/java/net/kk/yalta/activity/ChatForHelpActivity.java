/*
 * Shows the assistant screen: an avatar and two lines of text fetched from the server in one
 * request. onCreate creates a Volley queue for this activity, binds the views, then calls
 * loadData. loadData skips the request with a toast when no network is found. On a response with
 * code 1 the listener fills the avatar and both text views, and any Volley error shows the same
 * network-failure toast. onDestroy stops the queue's dispatchers when the activity goes away.
 */
package net.kk.yalta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ChatHelpBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.view.CircularImage;

public class ChatForHelpActivity extends BaseActivity implements View.OnClickListener{
	private CircularImage cover_user_answerself;
	private TextView tv_answer_text;
	private TextView tv_text;
	private ImageView iv_back; 
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatforhelp);
		mRequestQueue = Volley.newRequestQueue(this);
		// Views are bound before the request is queued, because the response listener writes
		// straight into these fields.
		initView();
		loadData();
	}
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}
	private void loadData() {
		// A getAPNType result of -1 is treated as no connection; no request is made and the screen
		// stays empty.
		if (CheckNetUtils.getAPNType(this)==-1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Defaults go in first, so the action and accesstoken put afterwards replace any
			// default entry with the same key.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("action", "assistant.info");
			String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
			params.put("accesstoken",accesstoken);
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			GsonRequest<ChatHelpBean> gsonRequest = new GsonRequest<ChatHelpBean>(
					url , ChatHelpBean.class, null,
					LoadDataListener(), DataErrorListener());
			// Waits 20000 ms per attempt and retries once; the backoff multiplier of 1.0 doubles
			// the timeout to 40000 ms for that retry.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
			
		}
	}
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的助手");
		
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		cover_user_answerself = (CircularImage) findViewById(R.id.cover_user_answerself);
		tv_answer_text = (TextView) findViewById(R.id.tv_answer_text);
		tv_text = (TextView) findViewById(R.id.tv_text);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			default:
				break;
		}
	}
	
	private Response.Listener<ChatHelpBean> LoadDataListener() {
		return new Response.Listener<ChatHelpBean>() {
			private View view;
			@Override
			public void onResponse(ChatHelpBean response) {
				// Only code 1 updates the screen; other codes change nothing. The list must hold
				// at least two entries: item 0 fills the answer text and item 1 the second text
				// view.
				if (response.code==1) {
					imageLoader.displayImage(response.data.assistantinfo.avatar, cover_user_answerself,
							DisplayOptions.getOption());
					tv_answer_text.setText(response.data.list.get(0).inputcontent);
					tv_text.setText(response.data.list.get(1).inputcontent);
				}
			}
		};
	}
	
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}
}

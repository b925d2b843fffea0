/*
 * Editor for a quick-reply phrase that either creates a new one or edits an existing one,
 * depending on whether an id extra was passed. The confirm button validates the text and checks
 * connectivity. It then posts commonphrase.add or commonphrase.edit while a progress dialog is
 * shown, and a success reply closes the screen.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AddReplyBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class AddReplyActivity extends BaseActivity implements OnClickListener{
	private TextView tv_title,tv_save;
	private ImageView iv_back;
	private EditText et_content;
	private RequestQueue mRequestQueue;
	private Long id;
	private Dialog dialog;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreply);
		mRequestQueue = Volley.newRequestQueue(this);
		// -1 marks add mode and any other id means edit mode. The same test selects both the
		// prefilled text and the action that is sent.
		id=getIntent().getLongExtra("id", -1);
		content=getIntent().getStringExtra("content");
		initView();
	}
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("快捷回复");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_save=(TextView)findViewById(R.id.btn_confirm);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);
		et_content=(EditText)findViewById(R.id.et_content);
		if(id!=-1){        	 
		et_content.setText(content);
	 }
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			// Whitespace-only input counts as empty, and the trimmed text is what gets sent.
			if(et_content.getText().toString().trim().length()==0){
				ToastUtils.ShowShort(getApplicationContext(), "内容不能为空");
				return;
			}
			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.network_failed);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			// Only the edit action carries an id. For example, id 42 sends action
			// commonphrase.edit with id "42", while a missing extra sends commonphrase.add without
			// an id.
			if(id!=-1){        	 
				 params.put("action","commonphrase.edit");
				 params.put("id",""+id);
			 }else{
				 params.put("action","commonphrase.add");
				 
			 }	
			 params.put("content", et_content.getText().toString().trim());
			 params.put("accesstoken", BaseApplication
						.getInstance().getUserInfoBean().accesstoken);
			 // Defaults are merged last, so a default key with the same name would override the
			 // values set above.
			 params.putAll(UrlBuilder.getInstance().getDefaultParams());
			 
			 			
			String url = YaltaConstants.KEIV_URL;
			GsonRequestPost<AddReplyBean> gsonRequest = new GsonRequestPost<AddReplyBean>(
					url, AddReplyBean.class, null, LoadDataListener(),
					DataErrorListener(),params);
			dialog = ProgressDialogUtils.showDialog(this,
					"正在请求数据，请稍候");
			// Sets a 20000 ms timeout with one retry and a backoff multiplier of 1.0. Volley grows
			// the timeout by timeout times the multiplier, so the retry waits up to 40000 ms.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
			break;
		}
	}

	private Listener<AddReplyBean> LoadDataListener() {
		return new Listener<AddReplyBean>() {
			@Override
			public void onResponse(AddReplyBean response) {
				// The server message is toasted for every reply code, and the dialog is closed
				// before the code is checked. Code 1 finishes the screen and code 4 asks for a new
				// login. Other codes keep the screen open for another try.
				ToastUtils.ShowShort(getApplicationContext(), response.msg);
				ProgressDialogUtils.Close(dialog);
				if(response.code==1){
					finish();
				}else if (response.code == 4) {
					Util.showGoLoginDialog(AddReplyActivity.this);
				}
				
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
}

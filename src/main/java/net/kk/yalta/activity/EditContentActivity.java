/*
 * Edits the doctor's self-introduction and saves it to the server. The starting text comes from
 * the "self_introduction" extra, and its placeholder value is treated as empty. A counter shows
 * the current length and turns red above 800 characters. Confirm checks the network, then posts
 * the trimmed text with action doctor.updatedoctorresume on a request queue created on first use
 * and stopped in onDestroy. On code 1 the trimmed text is returned under "content" with result
 * code 300, code 4 opens the login dialog, and the server message is toasted for every response.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class EditContentActivity extends BaseActivity implements
		View.OnClickListener {
	private Button cancel;
	private Button confirm;
	private String url;
	private Map<String, String> params;
	private GsonRequest<BaseItem> mGsonRequest;
	private String accesstoken;
	private RequestQueue mRequestQueue;
	private EditText et_content;
	private TextView tv_contentnum;
	private String text;
	private String content;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editcontent);

		text = getIntent().getStringExtra("self_introduction");
		// The extra must be present, since equals is called on it directly.
		if (text.equals("暂无")) {
			text = "";
		}
		content = "";

		initView();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		tv_contentnum = (TextView) findViewById(R.id.tv_contentnum);
		// Set by hand because the text watcher is only attached after setText, so the initial text
		// does not trigger it.
		tv_contentnum.setText(text.length() + "");
		// Only the over-limit color is set here; shorter text keeps the layout's color.
		if (text.length() > 800) {
			tv_contentnum.setTextColor(getResources().getColor(R.color.red));
		}
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText(text);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				content = s.toString();
				int contentNum = content.length();
				tv_contentnum.setText(contentNum + "");
				// For example 801 characters turns the counter red and deleting back to 800
				// restores the light color.
				if (contentNum > 800) {
					tv_contentnum.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					tv_contentnum.setTextColor(getResources().getColor(
							R.color.text_light));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			// A return value of -1 means no network, so the method returns early and nothing is
			// sent.
			if (CheckNetUtils.getAPNType(EditContentActivity.this) == -1) {
				ToastUtils.ShowShort(this, R.string.network_failed);
				return;
			}

			params = new HashMap<String, String>();
			accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
			params.put("action", "doctor.updatedoctorresume");
			params.put("accesstoken", accesstoken);
			// The counter counts untrimmed text but trimmed text is sent, so "abc " shows 4 and
			// sends "abc".
			params.put("resume", et_content.getText().toString().trim());
			// Added after the request keys, so a default parameter with the same key would
			// overwrite action, accesstoken or resume.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			UrlBuilder.getInstance();
			// The URL is a fixed constant, and the parameters go to the POST request object
			// instead of into the URL.
			url = YaltaConstants.KEIV_URL;
			System.out.println("^^^^^^^^^^^^^^^^^^^^" + url);
			GsonRequestPost<BaseItem> gsonRequestPost = new GsonRequestPost<BaseItem>(
					url, BaseItem.class, null, loadListener(), errorListener(),
					params);
			// The request queue is created on the first confirm tap and reused afterwards.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
			}
			mRequestQueue.add(gsonRequestPost);
			break;
		}
	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(EditContentActivity.this
						.getApplicationContext(), R.string.network_failed);
			}
		};
	}

	public Response.Listener<BaseItem> loadListener() {
		return new Response.Listener<BaseItem>() {

			@Override
			public void onResponse(BaseItem response) {
				if (response.code == 1) {
					mIntent = new Intent();
					mIntent.putExtra("content", et_content.getText().toString()
							.trim());
					// Uses the custom code 300 rather than RESULT_OK, so the caller must check for
					// 300.
					setResult(300, mIntent);
					finish();
				} else if (response.code == 4) {
					Util.showGoLoginDialog(EditContentActivity.this);
				}
				// Shown for every response code, including after finish on success.
				Toast.makeText(getApplicationContext(), response.msg,
						Toast.LENGTH_SHORT).show();
			}
		};
	}

}

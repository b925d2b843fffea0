/*
 * Collects a feedback message and an optional contact string and posts them to the server with the
 * action base.addfeedback. As the user types, a text watcher copies the message length into a
 * counter view. The confirm button trims both fields, then either shows an empty-content dialog or
 * submits. Submission uses one Volley queue, created in onCreate and stopped in onDestroy, and one
 * progress dialog field that both response listeners close. A reply code of 1 closes the screen.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.view.AlertDialog;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	
	private ImageView iv_back;
	/**
	 * Contact and message text. The watcher overwrites content on every edit, and content is
	 * replaced again with the trimmed text when confirm is pressed.
	 */
	private String contact;
	private String content;
	private TextView btn_confirm;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private EditText et_contact;
	private EditText et_content;
	private TextView tv_contentnum;
	private TextView tv_title;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Created once per screen and stopped in onDestroy, so every submission from this screen
		// goes through the same queue.
		mRequestQueue = Volley.newRequestQueue(this);  
		initView();
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_confirm.setText("提交");
		btn_confirm.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the untrimmed length. It turns red only when the length is
				// exactly 100; for example, 99 or 101 characters both show light gray.
				content = s.toString();
				int length = content.length();
				
				tv_contentnum.setText(length+"");
				if (length == 100) {
					tv_contentnum.setTextColor(getResources().getColor(R.color.red));
				}else {
					tv_contentnum.setTextColor(getResources().getColor(R.color.LightGray));
				}
				
			}
		});
		
		et_contact = (EditText) findViewById(R.id.et_contact);
		// Looked up after the watcher is attached. This works because the watcher only runs on
		// later text edits, after initView has finished.
		tv_contentnum = (TextView) findViewById(R.id.tv_contentnum);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_confirm:
			contact = et_contact.getText().toString().trim();
			// Trimmed so that whitespace-only input counts as empty and opens the dialog instead
			// of sending. Contact is not checked and may be sent as an empty string.
			content = et_content.getText().toString().trim();
			if (content.length() == 0) {
				showDialog();
			}else {
			commitFeedBack();
			}
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		new AlertDialog(this).builder().setTitle("反馈内容不能为空")
		.setMsg(" ").setCancelable(true)
		.setPositiveButton("我知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		}).show();
	}

	private void commitFeedBack() {
		int apn = CheckNetUtils.getAPNType(this);
		// A value of -1 from getAPNType is handled as no connection: a toast is shown and no
		// request is made.
		if (apn == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Defaults go in first, so the explicit keys below replace any default with the same
			// name.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("accesstoken",BaseApplication.getInstance().getUserInfoBean().accesstoken);
			params.put("action", "base.addfeedback");
			params.put("contact", contact);
			params.put("content", content);
			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(
					YaltaConstants.RIO_URL, BaseItem.class, null,
					LoadDataListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// The progress dialog is shown after the request is queued; both listeners below close
			// it through the shared dialog field.
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	private Response.Listener<BaseItem> LoadDataListener() {
		return new Response.Listener<BaseItem>() {

			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), response.msg);
				// The server message is toasted for every code. Only code 1 closes the screen; any
				// other code leaves the form open for editing and resubmitting.
				if (response.code == 1) {
					FeedbackActivity.this.finish();
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				// Any Volley error shows the generic network message and keeps the screen and its
				// text unchanged.
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

}

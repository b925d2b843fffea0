/*
 * Sends a request with an optional typed message to add the patient named by the patientId extra
 * to the user's own list. Tapping send runs loadData, which checks connectivity and then POSTs the
 * action, patient id, token and message together with the default parameters. On success the
 * server's message is shown and the screen closes; code 4 prompts a new login.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class PatientVerificationActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_back;
	private TextView tv_send;
	private EditText et_msg;
	private ImageView iv_del;
	/**
	 * Read as a string extra in initView; the caller must start the activity with extras that
	 * contain it.
	 */
	public String patientId = "";
	// 网络连接
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_verification);
		
		initView();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Also creates the request queue that loadData uses and onDestroy stops, so initView has to
	 * run in onCreate before anything can be sent.
	 */
	private void initView(){
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		
		tv_send = (TextView) this.findViewById(R.id.tv_send);
		tv_send.setVisibility(View.VISIBLE);
		tv_send.setOnClickListener(this);
		
		iv_del = (ImageView) this.findViewById(R.id.iv_del);
		iv_del.setOnClickListener(this);
		
		et_msg = (EditText) this.findViewById(R.id.et_msg);
		patientId = getIntent().getExtras().getString("patientId");
		mRequestQueue = Volley.newRequestQueue(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			PatientVerificationActivity.this.finish();
			break;
		case R.id.tv_send:
			loadData();
			break;
		case R.id.iv_del:
			// Clears the message box only; nothing is sent.
			et_msg.setText("");
			break;
		default:
			break;
		}
	}


	public void loadData() {

		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "patient.addtomine");
		params.put("patientid", patientId);
		params.put("accesstoken", token);
		params.put("message", et_msg.getText().toString());

		String url = UrlBuilder.getInstance().makeRequestV2(params);

		// A result of -1 from getAPNType is treated as no connection: the user gets a toast, and
		// no request or dialog is created.
		if (CheckNetUtils.getAPNType(PatientVerificationActivity.this)==-1) {
			ToastUtils.ShowShort(PatientVerificationActivity.this, R.string.network_failed);
		} else {
			// Default parameters are merged into the same map, replacing any equal keys, before
			// the map is handed to the POST request.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(YaltaConstants.KEIV_URL,BaseItem.class, null,
					LoadDataListener(), DataErrorListener(),params);
			mRequestQueue.add(gsonRequest);
			dialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...", true);
		}
		
	}

	private Response.Listener<BaseItem> LoadDataListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					// The server's own msg text is shown as a toast, then the screen finishes.
					Toast.makeText(PatientVerificationActivity.this, response.msg, Toast.LENGTH_LONG).show();
					PatientVerificationActivity.this.finish();
				} else if(response.code == 4){
					//退出登陆
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a Volley error the dialog is closed and a toast appears; the screen stays
				// open so the user can try again.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(PatientVerificationActivity.this.getApplicationContext(), R.string.network_failed);
			}
		};
	}
}

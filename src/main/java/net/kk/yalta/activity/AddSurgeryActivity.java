/*
 * Form screen for one surgery entry, pre-filled with a name and id from extras and returned to the
 * caller as result code 10. On open it fetches an attention list for that id with
 * askanalysis.getattensionlist and keeps it as JSON. That JSON is handed to
 * DiseaseImportantActivity when the notes picker is opened. Two pickers share that activity: kind
 * 60 fills the notes field. Kind 70 is triggered by choosing the suggest option and rewrites that
 * radio button's label and the urgency text returned as first_name.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AttentionBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

/**
 * 病例 添加手术
 */
public class AddSurgeryActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_finish, iv_edit,iv_treatment;
	private Button btn_cancel;
	private EditText et_treatment, et_name,description_info;
	private RadioGroup rg_surgery;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	/**
	 * Urgency text sent back as first_name. It starts at the urgent label and is replaced by the
	 * radio listener or by the kind 70 result.
	 */
	String current_radion_button_name = "紧急，需马上手术";
	RadioButton first_radionButton,second_radionButton ;
	List<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_surgery);

		// initView sets parasId from the extras, so it must come before loadData, which sends that
		// id as fkid. The queue is created before loadData for the same reason.
		initView();
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);

		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		((Button) findViewById(R.id.bt_done)).setOnClickListener(this);
		iv_treatment = (ImageView) findViewById(R.id.iv_treatment);
		iv_treatment.setOnClickListener(this);
		et_treatment = (EditText) findViewById(R.id.et_treatment);
		et_name = (EditText) findViewById(R.id.et_name);
		description_info = (EditText) findViewById(R.id.description_info);
		
		rg_surgery = (RadioGroup) findViewById(R.id.rg_surgery);
		first_radionButton = (RadioButton)rg_surgery.findViewById(R.id.fast_sugery);

		 second_radionButton = (RadioButton)rg_surgery.findViewById(R.id.rb_suggest);
			
		rg_surgery.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_suggest) {
					Intent intent = new Intent(AddSurgeryActivity.this,
							DiseaseImportantActivity.class);
					intent.putExtra("kind", 70);
					// The label is read right after the picker is launched, so it holds the
					// button's current text until onActivityResult rewrites it with the picked
					// name.
					startActivityForResult(intent, 70);
					current_radion_button_name =second_radionButton.getText().toString();
				} else if (checkedId == R.id.rb_sugery) {
					current_radion_button_name="紧急，需马上手术";
					// Restores the suggest button's generic label, so a previously picked name
					// doesn't linger after switching back.
					second_radionButton.setText("不紧急，建议手术");
				} 
			}
		});
		et_name.setText(getIntent().getExtras().getString("name"));
		parasId = getIntent().getExtras().getString("id");
	}

	String parasId;
	String attentionList = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
		case R.id.iv_edit:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.iv_treatment:
			// 注意事项
			Intent intents = new Intent(AddSurgeryActivity.this,
					DiseaseImportantActivity.class);
			intents.putExtra("kind", 60);
			// Empty until the attention list has loaded. If the request failed or returned no
			// data, the picker receives an empty string.
			intents.putExtra("json", attentionList);
			startActivityForResult(intents, 60);
			break;
		case R.id.bt_done:
			Intent intent = new Intent();
			intent.putExtra("id", parasId);
			intent.putExtra("first_name", current_radion_button_name);
			intent.putExtra("second_name", et_name.getText().toString());
			intent.putExtra("third_name", "注意事项");
			intent.putExtra("third_child_name", et_treatment.getText().toString());
			intent.putExtra("remark", description_info.getText().toString());
			setResult(10, intent);
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent from the picker leaves both fields unchanged.
		if (data != null&&requestCode==60) {
			String important_name = data.getExtras().getString("name");
			et_treatment.setText(important_name);
		}
		if (data != null&&requestCode==70) {
			String important_name = data.getExtras().getString("name");
			// For example, a picked name X makes both the button label and first_name read 建议X手术.
			second_radionButton.setText("建议"+important_name+"手术");
			current_radion_button_name="建议"+important_name+"手术";
		
		}
	}

	// 获得列表
	public void loadData() {
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "askanalysis.getattensionlist");

		params.put("type", "1");
		params.put("fkid", parasId);
		try {
			// The token is URL-encoded because makeRequestV2 builds the request URL from these
			// params. UTF-8 is always supported by the platform, so the catch is not reached in
			// practice.
			params.put("accesstoken", URLEncoder.encode(token,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = UrlBuilder.getInstance().makeRequestV2(params);

		GsonRequest<AttentionBean> gsonRequest = new GsonRequest<AttentionBean>(
				url, AttentionBean.class, null, LoadDataListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);
		// The dialog is shown after the request is queued. Volley delivers the reply on the main
		// thread, which is busy here, so the listener cannot run before dialog is assigned.
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);

	}

	private Listener<AttentionBean> LoadDataListener() {
		return new Listener<AttentionBean>() {
			@Override
			public void onResponse(AttentionBean response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if(response.data!=null){
						// The response data is re-serialised to JSON so that it can travel as a
						// String extra to the picker.
						attentionList = new Gson().toJson(response.data);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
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

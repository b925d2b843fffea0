/*
 * Builds an examination recommendation and returns it to the caller as an Intent result. On start
 * it reads the "type", "id" and "name" extras, and loadData fetches a list of precautions for that
 * id. The response is stored as JSON in attentionList and passed to DiseaseImportantActivity when
 * the precaution picker opens. Choosing the second radio option opens the same picker with kind 50
 * to name the examination, and its result relabels that button. The done button packs the id,
 * urgency label, name, precaution and remark into result code 10.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class AddCheckAdviseActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_finish, iv_edit;
	private Button btn_cancel;

	private ImageView iv_treatment;
	private EditText et_treatment, et_name;
	private EditText description_info;
	private Dialog dialog;
	private RequestQueue mRequestQueue;
	private RadioGroup rg_medicine;
	RadioButton first_radionButton;
	RadioButton second_radionButton;
	String parasId;
	int type;
	/**
	 * This text is returned as first_name if the user never changes the radio selection.
	 */
	String current_radion_button_name = "紧急，需马上检查";
	List<String> list = new ArrayList<String>();
	/**
	 * This stays empty until loadData succeeds, so an early tap on the precaution picker sends it
	 * an empty "json" extra.
	 */
	String attentionList = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_check_advise);
		initView();
		// getExtras() returns null when no extras were supplied, so this screen must be started
		// with them. loadData runs after this because it sends parasId as fkid.
		type = this.getIntent().getExtras().getInt("type");
		parasId = this.getIntent().getExtras().getString("id");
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

		rg_medicine = (RadioGroup) findViewById(R.id.rg_check);
		first_radionButton = (RadioButton) rg_medicine.findViewById(R.id.fast_sugery);
		second_radionButton = (RadioButton) rg_medicine.findViewById(R.id.rb_suggest);
		rg_medicine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The label is stored now, before the picker returns; onActivityResult replaces it
				// once a name is chosen with request code 50.
				if (checkedId == R.id.rb_suggest) {
					Intent intent = new Intent(AddCheckAdviseActivity.this, DiseaseImportantActivity.class);
					intent.putExtra("kind", 50);
					startActivityForResult(intent, 50);
					current_radion_button_name = second_radionButton.getText().toString();
				} else if (checkedId == R.id.fast_sugery) {
					current_radion_button_name = first_radionButton.getText().toString();
					// Choosing the urgent option puts the second button's label back to its
					// default text, dropping any examination name picked earlier.
					second_radionButton.setText("不紧急，建议检查");
				}
			}
		});
		et_name.setText(this.getIntent().getExtras().getString("name"));

		description_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Input is cut to its first 50 characters, so 60 pasted characters keep 50.
				// setText triggers this watcher again, but the length is then 50, so it does not
				// loop. setSelection puts the cursor at the end.
				if (arg0.toString().length() > 50) {
					description_info.setText(arg0.toString().substring(0, 50));
					Toast.makeText(AddCheckAdviseActivity.this, "最多只能输入50个汉字", Toast.LENGTH_LONG).show();
					description_info.setSelection(50);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// iv_finish and iv_edit fall through to btn_cancel, so all three just close the screen
		// without a result.
		case R.id.iv_finish:

		case R.id.iv_edit:

		case R.id.btn_cancel:
			finish();
			break;
		case R.id.iv_treatment:
			Intent intents = new Intent(this, DiseaseImportantActivity.class);
			intents.putExtra("kind", 40);
			intents.putExtra("json", attentionList);
			startActivityForResult(intents, 40);
			break;
		case R.id.bt_done:

			Intent intent = new Intent();
			intent.putExtra("id", parasId);
			intent.putExtra("first_name", current_radion_button_name);
			intent.putExtra("second_name", et_name.getText().toString());
			intent.putExtra("third_name", "注意事项");
			intent.putExtra("third_child_name", et_treatment.getText().toString());
			intent.putExtra("remark", description_info.getText().toString());
			// Result code 10 carries the fields under fixed keys, which the caller reads back.
			setResult(10, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is ignored; only the request code decides which field is updated. Null data,
		// as when the picker is left without a choice, changes nothing.
		if (data != null && requestCode == 40) {
			String important_name = data.getExtras().getString("name");
			et_treatment.setText(important_name);
		}

		if (data != null && requestCode == 50) {
			String important_name = data.getExtras().getString("name");
			// For a picked name X, both the button and the returned label become "建议X检查".
			second_radionButton.setText("建议" + important_name + "检查");
			current_radion_button_name = ("建议" + important_name + "检查");
		}
	}

	public void loadData() {
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "askanalysis.getattensionlist");
		// The type sent is always "0", not the type extra read in onCreate.
		params.put("type", "0");
		params.put("fkid", parasId);
		try {
			// If encoding throws, the token is left out of the request; every Java platform
			// supports UTF-8, so this does not happen in practice.
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<AttentionBean> gsonRequest = new GsonRequest<AttentionBean>(url, AttentionBean.class, null,
				LoadDataListener(), DataErrorListener());
		mRequestQueue.add(gsonRequest);
		// Volley delivers responses on the main thread, which is busy in onCreate, so dialog is
		// set before either listener can run.
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<AttentionBean> LoadDataListener() {

		return new Response.Listener<AttentionBean>() {

			@Override
			public void onResponse(AttentionBean response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if (response.data != null) {
						// The list is serialised back to JSON so it can travel to the picker as a
						// string extra.
						attentionList = new Gson().toJson(response.data);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(AddCheckAdviseActivity.this.getApplicationContext());
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}

		};
	}
}

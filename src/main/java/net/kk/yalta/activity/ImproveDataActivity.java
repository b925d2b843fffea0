/*
 * Lets a doctor view and complete a profile of name, hospital, department, title and department
 * phone. onCreate reads the tag extra, looks up the views, then requests
 * doctor.getcompletedbaseinfo so that getDataListener can prefill the fields. The commit button
 * validates the four required fields, URL-encodes all values and sends doctor.completeuserinfo. On
 * code 1, status 2 is written both to BaseApplication and to the login JSON stored in preferences
 * before MainActivity opens. Both requests share one lazily created Volley queue and the dialog
 * field, and code 4 from either reply shows the go-login dialog.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.ComplishBean;
import net.kk.yalta.bean.DocterInfoBean;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

import org.json.JSONObject;

public class ImproveDataActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_commit;// 确认按钮
	private Map<String, String> params;
	private int status;
	private String url;
	private String urll;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private static final String tag = "ImproveDataActivity";
	private ImageView btn_back;// 返回按钮
	public SharedPreferences mSharedPreferences;
	private JSONObject json;
	private GsonRequest<UserInfoBean> gsonRequest;
	private EditText et_name;
	private EditText et_hospital;
	private EditText et_department;
	private EditText et_title;
	private EditText et_department_phone;
	
	/**
	 * Holds the last profile received from the server. It starts as an empty instance, so it is
	 * not null before the first reply arrives.
	 */
	DocterInfoBean.Data data = new DocterInfoBean().new Data();

	/**
	 * Value of the tag extra, defaulting to 0; only a value of 1 makes the back button visible.
	 */
	int TAG = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infos);
		TAG = getIntent().getIntExtra("tag", 0);
		setupView();
		addListener();
		getBaseUserInfo();
		// Registered with the application here and removed in onDestroy, so these two calls must
		// stay paired.
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still showing, and stops the queue only if a request has
		// created it.
		ProgressDialogUtils.Close(dialog);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		BaseApplication.getInstance().removeActivity(this);
	}

	private void addListener() {
		btn_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		et_name.setOnClickListener(this);
	}

	private void setupView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		if(TAG == 1){
			btn_back.setVisibility(View.VISIBLE);
		}
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_name = (EditText) findViewById(R.id.et_name);
		et_hospital = (EditText) findViewById(R.id.et_hospital);
		et_department = (EditText) findViewById(R.id.et_department);
		et_title = (EditText) findViewById(R.id.et_title);
		et_department_phone = (EditText) findViewById(R.id.et_department_phone);
	};

	private String avatarPath;
	private String certificatePath;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:
			// A field counts as missing when it is empty or exactly equals its fixed label string.
			// The checks run in order, and only the first missing field is reported. Department
			// phone is optional.
			if ("".equals(et_name.getText().toString()) || "姓名".equals(et_name.getText().toString())) {
				ToastUtils.ShowShort(this, "真实姓名不能为空");
			} else if ("".equals(et_hospital.getText().toString()) || "医院".equals(et_hospital.getText().toString())) {
				ToastUtils.ShowShort(this, "医院不能为空");
			} else if ("".equals(et_title.getText().toString()) || "职称".equals(et_title.getText().toString())) {
				ToastUtils.ShowShort(this, "职称不能为空");
			} else if ("".equals(et_department.getText().toString()) || "科室".equals(et_department.getText().toString())) {
				ToastUtils.ShowShort(this, "科室不能为空");
			} else {
				File avatarFile, certificateFile;
				if (avatarPath != null && !"".equals(avatarPath)) {
					avatarFile = new File(avatarPath);
				}
				if (certificatePath != null && !"".equals(certificatePath)) {
					certificateFile = new File(certificatePath);
				}
				String truename = et_name.getText().toString();
				String deptphone = et_department_phone.getText().toString();
				String jobname = et_title.getText().toString();
				String hospitalname = et_hospital.getText().toString();
				String deptname = et_department.getText().toString();
				// 上传服务端逻辑
				params = new HashMap<String, String>();
				// 获取token
				String accesstoken = BaseApplication.getInstance()
						.getUserInfoBean().accesstoken;
				params.put("action", "doctor.completeuserinfo");
				try {
					// Each value is percent-encoded as UTF-8 before UrlBuilder builds the URL.
					// Every Java platform supports UTF-8, so the catch is not expected to run.
					params.put("accesstoken",
							URLEncoder.encode(accesstoken, "UTF-8"));
					params.put("truename",
							URLEncoder.encode(truename, "UTF-8"));
					params.put("hospitalname",
							URLEncoder.encode(hospitalname, "UTF-8"));
					params.put("Jobname",
							URLEncoder.encode(jobname, "UTF-8"));
					params.put("deptname",
							URLEncoder.encode(deptname, "UTF-8"));
					params.put("deptphone",
							URLEncoder.encode(deptphone, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Submission builds its URL with makeRequest, whereas getBaseUserInfo uses
				// makeRequestV2.
				url = UrlBuilder.getInstance().makeRequest(params);
				// Whichever request runs first creates the queue, and later requests reuse it.
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(this);
				}
				GsonRequest<ComplishBean> gsonRequest = new GsonRequest<ComplishBean>(
						url, ComplishBean.class, null, LoadDataListener(),
						errorListener());
				mRequestQueue.add(gsonRequest);
				dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...",
						true);
			}
			break;
		case R.id.btn_back:
			// Back opens LoginActivity instead of simply closing this screen. The button is only
			// visible when tag is 1.
			Intent intent = new Intent(ImproveDataActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}


	public Response.Listener<JSONObject> loadListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Toast.makeText(getApplicationContext(), "信息提交成功……",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ImproveDataActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		};
	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	private Response.Listener<ComplishBean> LoadDataListener() {
		return new Response.Listener<ComplishBean>() {
			@Override
			public void onResponse(ComplishBean response) {
				ProgressDialogUtils.Close(dialog);
				Toast.makeText(ImproveDataActivity.this, response.msg, Toast.LENGTH_SHORT)
						.show();
				if (response.code == 1) {
					// Status 2 is set both on the running application and in the stored login
					// JSON, so the in-memory value and the persisted copy agree.
					BaseApplication.getInstance().setStatus(2);
					mSharedPreferences = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					// The stored login record is parsed, its data.status is changed, and it is
					// then serialized and written back under the same key, leaving its other
					// fields as they were parsed.
					String logininfo = mSharedPreferences.getString("logininfo",
							"");
					Gson gson = new Gson();
					UserInfoBean userInfoBean = gson.fromJson(logininfo,
							UserInfoBean.class);
					userInfoBean.data.status = 2;
					String user_json = gson.toJson(userInfoBean);

					mSharedPreferences = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					editor.commit();
					Intent intent = new Intent(ImproveDataActivity.this,
							MainActivity.class);
					startActivity(intent);
					ImproveDataActivity.this.finish();
				}else if(response.code == 4){
					// Code 4 shows the login prompt instead of navigating; any other code only
					// shows the server message.
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}

	/**
	 * 获取个人信息
	 */
	public void getBaseUserInfo() {
		// Replaces the shared params map. onClick also builds a fresh map, so the two requests
		// never share one.
		params = new HashMap<String, String>();
		// 获取token
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "doctor.getcompletedbaseinfo");
		try {
			params.put("accesstoken",
					URLEncoder.encode(accesstoken, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		url = UrlBuilder.getInstance().makeRequestV2(params);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<DocterInfoBean> gsonRequest = new GsonRequest<DocterInfoBean>(url, DocterInfoBean.class, null,
				getDataListener(), errorListener());
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	
	private Response.Listener<DocterInfoBean> getDataListener() {
		
		return new Response.Listener<DocterInfoBean>() {
			
			@Override
			public void onResponse(DocterInfoBean response) {
				ProgressDialogUtils.Close(dialog);
				// Fields are filled only for code 1 with non-null data; otherwise they keep what
				// the layout shows.
				if (response.code == 1) {
					DocterInfoBean bean = response;
					if (bean.data != null) {
						data = bean.data;
						et_name.setText(data.truename);
						et_hospital.setText(data.hospitalname);
						et_department.setText(data.deptname);
						// The server's title value fills the title field, and submission sends
						// that field back under the Jobname key.
						et_title.setText(data.title);
						et_department_phone.setText(data.deptphone);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(getApplicationContext());
				}
			}
		};
	}
}

/*
 * Lets a doctor refer a consultation (the "askid" passed in the Intent) to another department,
 * with a reason. onCreate loads the list of reasons once. Tapping a row records its name and id
 * and moves a single check mark. The department comes back from WheelViewDepartmentActivity
 * through onActivityResult. commit() checks the department, the network and the reason in that
 * order, then posts "ask.transfer". On success it opens MainActivity and finishes.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ReferralReasonAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.bean.ReferralBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.ViewUtils;
import net.kk.yalta.view.MyListView;

public class ReferralActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private ImageView iv_back;
	private ReferralReasonAdapter referralReasonAdapter; 
	private RequestQueue mRequestQueue;
	private ArrayList<ReferralBean.Item> mData;
	private MyListView lv_reason;
	private Dialog progressDialog;
	/**
	 * askId comes from the launching Intent. departmentId is set only by the department picker,
	 * and reasonId by tapping a reason row; an int field stays 0 until set.
	 */
	private int askId,departmentId,reasonId;
	private TextView tv_total,tv_custom_num,select_department;
	private Button btn_confirm;
	private EditText et_custom;
	/**
	 * Set only in onActivityResult. commit() refuses to send until a department has been picked.
	 */
	private boolean hasDepartment;
	/**
	 * lastChecked is the check-mark view of the row tapped last, so the next tap can clear it and
	 * keep a single row marked.
	 */
	private ImageView iv_check,lastChecked;
	private String reason;
	private RelativeLayout rl_select;
	/**
	 * True when the chosen reason has id 255. In that case commit() sends the text typed in
	 * et_custom in place of the reason's name.
	 */
	private boolean iscustom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral);
		mRequestQueue = Volley.newRequestQueue(this);
		mData = new ArrayList<ReferralBean.Item>();
		// Falls back to 0 when the caller passes no "askid".
		askId = getIntent().getIntExtra("askid", 0);
		initWidget();
		addListener();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	private void loadData() {
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "ask.gettransferreason");
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("accesstoken", accesstoken);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		// The reason list is fetched with a request built only from a URL made out of these
		// params. commit(), by contrast, posts its params to KEIV_URL.
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<ReferralBean> gsonRequest = new GsonRequest<ReferralBean>(url,
				ReferralBean.class, null, LoadDataListener(),
				DataErrorListener());
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		progressDialog = ProgressDialogUtils.showDialog(this,"正在加载中，请稍后...", true);
	}

	private void addListener() {
		btn_confirm.setOnClickListener(this);
		rl_select.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_custom_num.setOnClickListener(this);
		et_custom.setOnClickListener(this);
		et_custom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the characters currently in the box. More than 500 turns the counter red,
				// so 501 shows red and 500 stays light. Typing is not blocked.
				int length = et_custom.length();
				tv_custom_num.setText(length+"");
				if (length>500) {
					tv_custom_num.setTextColor(getResources().getColor(R.color.red));
				}else {
					tv_custom_num.setTextColor(getResources().getColor(R.color.text_light));
				}
			}
		});

	}

	private void initWidget() {
		iv_check = (ImageView) findViewById(R.id.iv_check);
		lv_reason = (MyListView) findViewById(R.id.lv_reason);
		referralReasonAdapter = new ReferralReasonAdapter(this,lv_reason);
		lv_reason.setAdapter(referralReasonAdapter);
		lv_reason.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from mData by position, which holds because LoadDataListener gives the
				// adapter the same list it stores in mData.
				reason = mData.get(position).name;
				reasonId = mData.get(position).id;
				if (mData.get(position).id == 255) {
					iscustom = true;
				}else {
					iscustom = false;
				}
				// Clears the previous row's mark before marking this one. The previous mark may
				// belong to a recycled row view.
				if (lastChecked != null) {
					lastChecked.setImageResource(R.drawable.unchecked);
				}
				ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
				iv_check.setImageResource(R.drawable.checked);
				lastChecked = iv_check;
				LogUtils.logErro("kktest", reason);
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("转诊");
		ViewUtils.focusView(tv_title);
		et_custom = (EditText) findViewById(R.id.et_custom);
		btn_confirm = (Button) findViewById(R.id.referral_commit);
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		tv_total = (TextView) findViewById(R.id.tv_total);
	    tv_custom_num = (TextView) findViewById(R.id.tv_custom_num);

	    select_department = (TextView) findViewById(R.id.select_department);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			Map<String, String> params = new HashMap<String, String>();
            params.put("deptid", new StringBuilder(String.valueOf(departmentId)).toString());
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		case R.id.referral_commit:
			// Button id referral_commit lands here.
			commit();
			break;
		case R.id.rl_select:
			// The picker is started with request code 101. onActivityResult takes the selection
			// only when the picker returns result code 101.
			Intent intent = new Intent(this,WheelViewDepartmentActivity.class);
			startActivityForResult(intent, 101);
			break;
		}
	}

	private void commit() {
		// Checks run in order: department, then network, then reason. Each failure shows a toast
		// and sends nothing.
		if (!hasDepartment) {
			ToastUtils.ShowShort(getApplicationContext(), "请选择科室");
			return;
		}
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "ask.transfer");
		params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		params.put("askid", new StringBuilder(String.valueOf(askId)).toString());
		params.put("id", new StringBuilder(String.valueOf(reasonId)).toString());
		// A custom reason needs non-blank text, checked after trimming. Otherwise a listed reason
		// must have been tapped; reason stays null until one is.
		if (iscustom) {
			String trim = et_custom.getText().toString().trim();
			if (trim.length() == 0) {
				ToastUtils.ShowShort(getApplicationContext(), "自定义说明不能为空");
				return;
			}
			params.put("reason", trim);
			LogUtils.logErro("kktest", trim);
		}else {
			if (reason == null) {
				ToastUtils.ShowShort(getApplicationContext(), "请选择转诊原因");
				return;
			}
			params.put("reason", reason);
			LogUtils.logErro("kktest", reason);
		}
		// The department goes last, followed by the shared default params.
		params.put("deptid", new StringBuilder(String.valueOf(departmentId)).toString());
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = YaltaConstants.KEIV_URL;
		GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(url,
				BaseItem.class, null, CommitDataListener(),
				DataErrorListener(), params);
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		progressDialog = ProgressDialogUtils.showDialog(this,"正在加载中，请稍后...", true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early when no Intent comes back, for example after Back in the picker, so the
		// fields below keep their earlier values.
		if (data == null) {
			return;
		}
		// Branches on resultCode, not requestCode, so the picker's returned code decides this
		// case.
		switch (resultCode) {
		case 101:
			hasDepartment = true;
			String department = data.getExtras().getString("department");
			departmentId = data.getExtras().getInt("id");
			select_department.setText(department);
			LogUtils.logErro("kktest", new StringBuilder(String.valueOf(departmentId)).toString());
			break;
		}
	}

	private Response.Listener<ReferralBean> LoadDataListener() {
		return new Response.Listener<ReferralBean>() {
			private View view;
			@Override
			public void onResponse(ReferralBean response) {
				ProgressDialogUtils.Close(progressDialog);
				if (response.code == 4) {
					Util.showGoLoginDialog(ReferralActivity.this);
				}else if (response.code == 1 && response.data.size()!= 0){
					mData = response.data;
					referralReasonAdapter.setData(mData);
					referralReasonAdapter.notifyDataSetChanged();
				}
			}
		};
	}
	
	private Response.Listener<BaseItem> CommitDataListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(progressDialog);
	            ToastUtils.ShowShort(getApplicationContext(), response.msg);
	            if (response.code == 4) {
					Util.showGoLoginDialog(ReferralActivity.this);
				}else if(response.code == 1){
					Intent intent = new Intent(ReferralActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
	}


	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the reason load and the commit. Each opens progressDialog first, so
				// this closes the dialog of the request that failed.
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}
	
}

package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.AnalysisReportGrideviewAdapter;
import net.kk.yalta.adapter.AnalysisReportListAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AnalysisReportBean;
import net.kk.yalta.bean.AnalysisReportChildBean;
import net.kk.yalta.bean.BigFinalAnalysisReportBean;
import net.kk.yalta.bean.Doctor;
import net.kk.yalta.bean.SaveAnalysisReportBean;
import net.kk.yalta.bean.SaveTemporaryBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.OnChangeListener;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

/**
 * 分析报告 of one consultation (extra "patientId", the ask's id): the patient and the question,
 * the doctors, and the report's entries by kind (1 disease, 2 medicine, 3 check, 4 operation),
 * each added through its search screen and removed by a swipe. 保存 keeps the draft, 发送 sends
 * the report to the patient (askanalysis.getinfo / .save / .submit).
 */
public class AnalysisReportActivity extends BaseActivity implements OnChangeListener, View.OnClickListener {
	private String askId;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private View ll_total_layout;
	private TextView tv_somebody, tv_self, tv_sex, tv_age, tv_question_content, tv_doctor_person;
	private ImageView iv_doctor_person;
	private EditText add_other_item;
	private AnalysisReportGrideviewAdapter doctorAdapter;
	private AnalysisReportListAdapter reportAdapter;
	private List<AnalysisReportBean> reportList = new ArrayList<AnalysisReportBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysis_report);
		askId = getIntent().getStringExtra("patientId");
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
		ProgressDialogUtils.Close(dialog);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("分析报告");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ll_total_layout = findViewById(R.id.ll_total_layout);
		tv_somebody = (TextView) findViewById(R.id.tv_somebody);
		tv_self = (TextView) findViewById(R.id.tv_self);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_question_content = (TextView) findViewById(R.id.tv_question_content);
		iv_doctor_person = (ImageView) findViewById(R.id.iv_doctor_person);
		tv_doctor_person = (TextView) findViewById(R.id.tv_doctor_person);
		add_other_item = (EditText) findViewById(R.id.add_other_item);
		doctorAdapter = new AnalysisReportGrideviewAdapter(this, new ArrayList<Doctor>());
		((GridView) findViewById(R.id.doc_grideview)).setAdapter(doctorAdapter);
		reportAdapter = new AnalysisReportListAdapter(this, reportList, this);
		reportAdapter.setListener(this);
		((MyListView) findViewById(R.id.lv_patient_info)).setAdapter(reportAdapter);
		findViewById(R.id.save_update).setOnClickListener(this);
		findViewById(R.id.complish_send).setOnClickListener(this);
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "askanalysis.getinfo");
		params.put("id", askId);
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		mRequestQueue.add(new GsonRequest<BigFinalAnalysisReportBean>(url, BigFinalAnalysisReportBean.class, null,
				loadListener(), errorListener()));
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<BigFinalAnalysisReportBean> loadListener() {
		return new Response.Listener<BigFinalAnalysisReportBean>() {
			@Override
			public void onResponse(BigFinalAnalysisReportBean response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					BigFinalAnalysisReportBean.Data data = response.data;
					ll_total_layout.setVisibility(View.VISIBLE);
					tv_somebody.setText(data.nickname);
					tv_self.setText("".equals(data.fmnickname) ? "自己" : data.fmnickname);
					tv_sex.setText(data.sex == 1 ? "男" : data.sex == 2 ? "女" : "保密");
					tv_age.setText(data.age + "岁");
					tv_question_content.setText(data.description);
					tv_doctor_person.setText(data.doctor.name);
					imageLoader.displayImage(data.doctor.imageurl, iv_doctor_person, DisplayOptions.getOption());
					doctorAdapter.setData(data.doctorlist);
					doctorAdapter.notifyDataSetChanged();
					reportList = data.list;
					reportAdapter.setData(reportList);
					reportAdapter.notifyDataSetChanged();
					add_other_item.setText(data.addremark);
					// 已发送的报告只能查看
					int editable = data.issubmit ? View.GONE : View.VISIBLE;
					findViewById(R.id.save_update).setVisibility(editable);
					findViewById(R.id.complish_send).setVisibility(editable);
				} else if (response.code == 4) {
					Util.showGoLoginDialog(AnalysisReportActivity.this);
				} else {
					ToastUtils.ShowShort(AnalysisReportActivity.this, response.msg);
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	/**
	 * 添加一项: checks are searched by SearchCheckActivity, the other kinds by SearchNormalActivity;
	 * the kind comes back as the request code.
	 */
	@Override
	public void updateContent(int type) {
		Intent intent = new Intent(this, type == 3 ? SearchCheckActivity.class : SearchNormalActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, type);
	}

	/**
	 * 删除一项 by its id, whatever its kind.
	 */
	@Override
	public void updateContent(String id, int pos) {
		for (AnalysisReportBean kind : reportList) {
			for (AnalysisReportChildBean child : kind.list) {
				if (id.equals(child.getId())) {
					kind.list.remove(child);
					reportAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 10 || data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		for (AnalysisReportBean kind : reportList) {
			if (kind.type == requestCode) {
				for (AnalysisReportChildBean child : kind.list) {
					if (child.getId().equals(extras.getString("id"))) {
						ToastUtils.ShowShort(this, "请勿添加重复项");
						return;
					}
				}
				AnalysisReportChildBean child = new AnalysisReportChildBean();
				child.setId(extras.getString("id"));
				child.setValue1(extras.getString("first_name"));
				child.setName(extras.getString("second_name"));
				child.setValue2(extras.getString("third_name"));
				child.setValue3(extras.getString("third_child_name"));
				child.setRemark(extras.getString("remark"));
				kind.list.add(child);
				reportAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.save_update:
			save("askanalysis.save");
			break;
		case R.id.complish_send:
			save("askanalysis.submit");
			break;
		}
	}

	/**
	 * Sends the entries and the remark as jsondata (SaveTemporaryBean).
	 */
	private void save(final String action) {
		SaveTemporaryBean report = new SaveTemporaryBean();
		report.addremark = add_other_item.getText().toString().trim();
		report.childlist = new ArrayList<SaveTemporaryBean.TempBean>();
		for (AnalysisReportBean kind : reportList) {
			SaveTemporaryBean.TempBean temp = report.new TempBean();
			temp.type = kind.type;
			temp.list = kind.list;
			report.childlist.add(temp);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("id", askId);
		params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
		params.put("jsondata", new Gson().toJson(report));
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		mRequestQueue.add(new GsonRequestPost<SaveAnalysisReportBean>(YaltaConstants.KEIV_URL,
				SaveAnalysisReportBean.class, null, new Response.Listener<SaveAnalysisReportBean>() {
					@Override
					public void onResponse(SaveAnalysisReportBean response) {
						ProgressDialogUtils.Close(dialog);
						ToastUtils.ShowShort(AnalysisReportActivity.this, response.msg);
						if (response.code == 1 && action.equals("askanalysis.submit")) {
							setResult(RESULT_OK);
							finish();
						} else if (response.code == 4) {
							Util.showGoLoginDialog(AnalysisReportActivity.this);
						}
					}
				}, errorListener(), params));
		dialog = ProgressDialogUtils.showDialog(this, "正在提交，请稍后...", true);
	}
}

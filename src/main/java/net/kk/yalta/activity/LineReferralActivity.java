/*
 * Lets the user set up an offline referral by picking a patient, a doctor and a visit time, each
 * in its own screen started for a result, then typing an optional note of up to 200 characters.
 * onActivityResult parses each returned pick into fields and shows it on screen. Choosing a new
 * doctor clears the chosen time, and the time screen opens only once a doctor is set. The commit
 * button checks all three picks, then loadData sends them through Volley. The response listener
 * closes the progress dialog and, on code 1, opens the message center and finishes.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.DutyListBean;
import net.kk.yalta.bean.MyDoctorListBean;
import net.kk.yalta.bean.MyPatientData;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Utils;
import net.kk.yalta.view.CircularImage;

/**
 * 线下转诊
 */
public class LineReferralActivity extends BaseActivity implements
		View.OnClickListener {
	private CircularImage iv_patient;
	private ImageView iv_doctor;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_add_patient, tv_add_doctor;
	private RelativeLayout rl_patient_detail, rl_doctor_detail, rl_doctor,
			rl_patient;
	private TextView tv_patient_name, tv_patient_sex, tv_patient_age,
			tv_patient_location, tv_doctor_name, tv_doctor_jobtitle, tv_time;
	private ImageView iv_time_right_arrow;
	private LinearLayout ll_time;
	private EditText et_contant;
	private TextView tv_et_count;
	private Button btn_commit;

	/**
	 * Request codes that onActivityResult uses to tell which picker returned; each picker is
	 * started with one of them.
	 */
	private static final int CHOOSE_PATIETN = 456, CHOOSE_DOCTOR = 457,
			CHOOSE_TIME = 458;
	/**
	 * Both stay 0 until a pick comes back, and onClick treats 0 as "not chosen yet".
	 */
	private long patientId, doctorId;
	/**
	 * mDate and mTimeInt are filled from the time picker and cleared when the doctor changes; an
	 * mTimeInt of 0 blocks the commit.
	 */
	private String mDate;// 日期
	private int mTimeInt;// 时间段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_referral);
		initView();
	}

	/**
	 * Stops the queue's dispatchers before teardown, so no queued referral request is processed
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("线下转诊");

		iv_patient = (CircularImage) findViewById(R.id.iv_patient);
		iv_patient.setOnClickListener(this);
		iv_patient.setImageResource(R.drawable.add_patient);
		iv_doctor = (ImageView) findViewById(R.id.iv_doctor);
		iv_doctor.setOnClickListener(this);
		tv_add_patient = (TextView) findViewById(R.id.tv_add_patient);
		tv_add_doctor = (TextView) findViewById(R.id.tv_add_doctor);
		rl_patient_detail = (RelativeLayout) findViewById(R.id.rl_patient_detaile);
		rl_doctor_detail = (RelativeLayout) findViewById(R.id.rl_doctor_detail);
		rl_patient = (RelativeLayout) findViewById(R.id.rl_patient);
		rl_patient.setOnClickListener(this);
		rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
		rl_doctor.setOnClickListener(this);
		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		tv_patient_sex = (TextView) findViewById(R.id.tv_patient_sex);
		tv_patient_age = (TextView) findViewById(R.id.tv_patient_age);
		tv_patient_location = (TextView) findViewById(R.id.tv_patient_location);

		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_jobtitle = (TextView) findViewById(R.id.tv_doctor_jobtitle);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_time_right_arrow = (ImageView) findViewById(R.id.iv_time_right_arrow);
		et_contant = (EditText) findViewById(R.id.et_contant);
		et_contant.addTextChangedListener(textWatcher);

		tv_et_count = (TextView) findViewById(R.id.tv_et_count);

		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		// The queue is created here, so loadData and onDestroy both depend on initView having run
		// in onCreate.
		mRequestQueue = Volley.newRequestQueue(LineReferralActivity.this);
	}

	/**
	 * Keeps the note at 200 characters or fewer and updates the counter under the field.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_contant.getSelectionStart();
			editEnd = et_contant.getSelectionEnd();
			// For example, typing the 201st character with the cursor at the end gives editStart
			// 201, so delete(200, 201) removes just that character.
			if (temp.length() > 200) {
				Toast.makeText(LineReferralActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// The trimmed text is written back and the cursor is placed at the saved start
				// position.
				et_contant.setText(s);
				et_contant.setSelection(tempSelection);
			} else {
				// Within the limit the counter reads, for example, "57/200".
				tv_et_count.setText(temp.length() + "/" + 200);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no Intent, leaves every earlier pick unchanged.
		if (resultCode == RESULT_OK) {
			if (data == null)
				return;
			switch (requestCode) {
			case CHOOSE_PATIETN:
				// The picker returns the patient as a JSON string, which Gson turns back into the
				// bean whose id is sent on commit.
				String patientStr = data.getStringExtra("patient");
				MyPatientData.Patient patientBean = new Gson().fromJson(
						patientStr, MyPatientData.Patient.class);
				patientId = patientBean.id;
				tv_add_patient.setVisibility(View.GONE);
				rl_patient_detail.setVisibility(View.VISIBLE);
				imageLoader
						.displayImage(patientBean.img, iv_patient,
								DisplayOptions.getOption());
				tv_patient_name.setText(patientBean.name);
				disposeSex(patientBean.sex, tv_patient_sex);
				tv_patient_age.setText(patientBean.age + "");
				// When Utils.isCity accepts the province name, the label shows city and area;
				// otherwise it shows province and city.
				if (Utils.isCity(patientBean.provincename)) {
					tv_patient_location.setText(patientBean.cityname + "、"
							+ patientBean.areaname);
				} else {
					tv_patient_location.setText(patientBean.provincename + "、"
							+ patientBean.cityname);
				}
				break;

			case CHOOSE_DOCTOR:
				String doctorStr = data.getStringExtra("doctor");
				MyDoctorListBean.DoctorBean doctorBean = new Gson().fromJson(doctorStr,
						MyDoctorListBean.DoctorBean.class);
				doctorId = doctorBean.id;
				tv_add_doctor.setVisibility(View.GONE);
				rl_doctor_detail.setVisibility(View.VISIBLE);
				imageLoader.displayImage(doctorBean.imageurl, iv_doctor,
						DisplayOptions.getOption());
				tv_doctor_name.setText(doctorBean.name);
				tv_doctor_jobtitle.setText(doctorBean.deptname);

				// 改变医生就清空时间
				mDate = "";
				// A time slot belongs to one doctor, so the old date, slot and label are cleared,
				// and the arrow is shown again so the user has to pick a new time.
				mTimeInt = 0;
				tv_time.setText("");
				iv_time_right_arrow.setVisibility(View.VISIBLE);
				break;

			case CHOOSE_TIME:
				mDate = data.getStringExtra("date");
				String timeStr = data.getStringExtra("timeStr");
				// If the extra is missing, the slot defaults to 0, which the commit check treats
				// as no time chosen.
				mTimeInt = data.getIntExtra("timeInt", 0);
				tv_time.setText(mDate + "，" + timeStr);

				// Once a time is set the arrow is hidden; it reappears only when the doctor
				// changes.
				iv_time_right_arrow.setVisibility(View.INVISIBLE);
				break;

			}
		}
	}

	/**
	 * Maps the sex code to a label: 0 unknown, 1 male, 2 female; any other code leaves the view's
	 * text unchanged.
	 */
	private void disposeSex(int sex, TextView tv_sex) {
		switch (sex) {
		case 0:
			tv_sex.setText("未知");
			break;
		case 1:
			tv_sex.setText("男");
			break;
		case 2:
			tv_sex.setText("女");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_patient:
			startActivityForResult(new Intent(this, MyPatientListActivity.class), CHOOSE_PATIETN);
			break;

		case R.id.rl_patient:
			// Before a patient is chosen, the row does nothing and only the avatar opens the list;
			// once details show, tapping the row opens it to change the patient.
			if (rl_patient_detail.getVisibility() == View.GONE)
				return;
			startActivityForResult(new Intent(this, MyPatientListActivity.class), CHOOSE_PATIETN);
			break;

		case R.id.iv_doctor:
			startActivityForResult(new Intent(this, MyDoctorListActivity.class), CHOOSE_DOCTOR);
			break;

		case R.id.rl_doctor:
			if (rl_doctor_detail.getVisibility() == View.GONE)
				return;
			startActivityForResult(new Intent(this, MyDoctorListActivity.class), CHOOSE_DOCTOR);
			break;

		case R.id.ll_time:
			// The time picker receives the doctor id, so a doctor has to be chosen first.
			if (doctorId == 0) {
				ToastUtils.ShowShort(LineReferralActivity.this, "请选择一个医生");
				return;
			}
			startActivityForResult(new Intent(this,
					ChooseTime4LineReferral.class).putExtra("doctorId", doctorId), CHOOSE_TIME);
			break;

		// Patient, doctor and time are checked in that order, and only the first missing one is
		// reported in a toast.
		case R.id.btn_commit:
			if (patientId == 0) {
				ToastUtils.ShowShort(LineReferralActivity.this, "请选择一个患者");
				return;
			}
			if (doctorId == 0) {
				ToastUtils.ShowShort(LineReferralActivity.this, "请选择一个医生");
				return;
			}
			if (mTimeInt == 0) {
				ToastUtils.ShowShort(LineReferralActivity.this, "请选择医生的就诊时间");
				return;
			}
			String content = et_contant.getText().toString().trim();
			loadData(content);
			break;

		}
	}

	private Dialog dialog;
	private RequestQueue mRequestQueue;

	/**
	 * Builds the referral.submit parameters from the current picks, queues a GET-style request
	 * whose reply is parsed as DutyListBean, and shows a progress dialog that both listeners
	 * close.
	 */
	private void loadData(String content) {
		Map<String, String> params = new HashMap<>();
		params.put("action", "referral.submit");
		params.put("patientid", patientId+"");
		params.put("doctorid", doctorId+"");
		params.put("servicedate", mDate);// 日期
		params.put("servicetime", mTimeInt + "");// 时间段
		// The free-text note and the access token are URL-encoded before being put into the
		// request URL; the numeric ids, the date and the slot are passed as they are.
		params.put("description", URLEncoderUtils.encoder(content));
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<DutyListBean> gsonRequest = new GsonRequest<DutyListBean>(
				url, DutyListBean.class, null, loadDataListener(),
				DataErrorListener());
		// 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits with
		// the same timeout.
		gsonRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		// The dialog is shown after the request is queued; both callbacks run on the main thread
		// later, so the dialog field is set before either can close it.
		dialog = ProgressDialogUtils.showDialog(LineReferralActivity.this,
				"正在加载信息,请稍等...");
	}

	private Response.Listener<DutyListBean> loadDataListener() {
		return new Response.Listener<DutyListBean>() {
			@Override
			public void onResponse(final DutyListBean response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(LineReferralActivity.this, response.msg);
				// The server message is shown in every case, but only code 1 counts as success and
				// leaves this screen; any other code keeps the form so the user can try again.
				if (response.code == 1) {
					startActivity(new Intent(LineReferralActivity.this,
							MessageCenterActivity.class));
					finish();
				}
			}
		};
	}

	/**
	 * Any Volley failure, whether timeout, network or parse, closes the dialog and shows the
	 * generic network-failure string.
	 */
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

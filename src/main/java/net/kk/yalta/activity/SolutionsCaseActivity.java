/*
 * Shows one solved medical case, loaded from the server by the case id passed in the launching
 * intent, and lets the user mark or unmark it as a favourite. initView binds the views and empty
 * adapters and keeps the content hidden. Every onResume calls load, whose success listener passes
 * the parsed SolutionDetail to disposeData, which fills the patient, doctor, praise, thank-you,
 * analysis, suggestion and related-case sections. Favourite requests go through collectCase, and
 * the isCollect flag decides whether the next tap adds or cancels. All requests share one Volley
 * queue and one progress-dialog field, which their success and error listeners close.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.CorrelationQuestionCaseAdapter;
import net.kk.yalta.adapter.HistoryAnalysisListAdapter;
import net.kk.yalta.adapter.IllnessSuggestAdapter;
import net.kk.yalta.adapter.SolutionCaseDiseaseAdapter;
import net.kk.yalta.adapter.SolveCaseCorrelationListAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.CaseLibrary;
import net.kk.yalta.bean.SolutionDetail;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

/**
 * A single onClick handles every view registered in initView, dispatching on the view id.
 */
public class SolutionsCaseActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_collect;
	private TextView tvPatientSex;
	private TextView tvPatientAge;
	private TextView tvQuestionName;
	private TextView tvDoctorNameSolve;
	private LinearLayout llConversation;

	private RelativeLayout rl_doctor;
	private ImageView ivDoctor;

	private TextView tvDoctorName;
	private TextView tvDiagnoseDoctor;
	private TextView tvDoctorDepartment;
	private TextView tvDoctorHospital;

	private RatingBar ratingbarDoctorScore;
	private TextView tvDoctorFavourNum;
	private ImageView ivZan1;
	private ImageView ivZan2;
	private ImageView ivZan3;
	private TextView tvPatientNum;
	private ImageView ivThank1;
	private ImageView ivThank2;
	private ImageView ivThank3;

	private MyListView lvDisease;
	private SolutionCaseDiseaseAdapter diseaseAdapter;
	private ArrayList<SolutionDetail.Disease> diseaseDatas;
	private MyListView lvCheck;
	private IllnessSuggestAdapter checkAdapter;
	private ArrayList<SolutionDetail.Disease> checkDatas;
	private MyListView lvOperation;
	private IllnessSuggestAdapter operationAdapter;
	private ArrayList<SolutionDetail.Disease> operationDatas;
	private MyListView lvMedicine;
	private IllnessSuggestAdapter medicineAdapter;
	private ArrayList<SolutionDetail.Disease> medicineDatas;
	private MyListView lv_analysis;
	private HistoryAnalysisListAdapter analysisAdapter;
	private ArrayList<SolutionDetail.Disease> historyAnalysis;

	private TextView tv_disease;
	private TextView tv_check;
	private TextView tv_operation;
	private TextView tv_medicine;
	private TextView tv_addtexttitle;
	private TextView tv_addtext;

	private MyListView lvCorrelationQuestionCase;
	private CorrelationQuestionCaseAdapter questionCaseAdapter;
	private ArrayList<SolutionDetail.Data.CaseData.Question> questions;

	/**
	 * Created in initView and stopped in onDestroy; load and collectCase both add their requests
	 * to it.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Holds only the most recently shown progress dialog, because each request overwrites it. The
	 * listeners and onDestroy close whatever it currently references.
	 */
	private Dialog dialog;
	private LinearLayout ll_thank;
	private LinearLayout ll_favour;
	/**
	 * Mirrors the server's favourite state for this case. disposeData sets it from isfavourite,
	 * and the favourite response listener updates it. onClick reads it to choose between the
	 * cancel and add actions.
	 */
	private boolean isCollect;
	private ScrollView scrollView;
	private LinearLayout ll_about_case;
	private int type;
	private int myPageIndex;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Button btn_agree_suggestions;
	private String doctorName;
	/**
	 * Taken from doctorinfo in disposeData, so it stays 0 until the first successful load. onClick
	 * compares it with the logged-in user's id and passes it on to other screens.
	 */
	private long doctorId;
	private String doctorImgUrl;
	/**
	 * Case id from the "caseId" intent extra, defaulting to 0. It is sent as "askid" when loading
	 * and as "id" when changing the favourite state.
	 */
	private long id;
	private ArrayList<SolutionDetail.Data.CaseData> caseData;
	private ImageView ivQuestionCaseFooter;
	private ImageView ivKnowledgeFooter;
	private SolveCaseCorrelationListAdapter knowledgeAdapter;
	private SolveCaseCorrelationListAdapter themeAdapter;
	private ImageView ivThemeFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft-input mode is set on the window before super.onCreate and setContentView run.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solutions_case);
		// initView must run before onResume, because load needs the request queue and views that
		// initView creates.
		initView();
		BaseApplication.getInstance().addActivity(this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the screen refreshes after returning from the doctor, chat
		// or suggestion screens.
		load();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still showing and stops the queue's dispatchers before the activity
		// leaves the application's activity list.
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("案例详情");

		ll_thank = (LinearLayout) findViewById(R.id.ll_thank);
		ll_favour = (LinearLayout) findViewById(R.id.ll_favour);
		id = getIntent().getLongExtra("caseId", 0);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		findViewById(R.id.iv_back).setOnClickListener(this); // 返回
		tv_collect = (TextView) findViewById(R.id.btn_confirm); // 收藏
		// The button shows only a background icon. It starts with the not-favourited icon until
		// disposeData applies the server's state.
		tv_collect.setText("");
		tv_collect.setVisibility(View.VISIBLE);
		tv_collect.setBackgroundResource(R.drawable.collect_white);
		tvPatientSex = (TextView) findViewById(R.id.tv_patient_sex);
		tvPatientAge = (TextView) findViewById(R.id.tv_patient_age);
		tvQuestionName = (TextView) findViewById(R.id.tv_question_name);
		tvDoctorNameSolve = (TextView) findViewById(R.id.tv_doctor_name_solve);
		llConversation = (LinearLayout) findViewById(R.id.ll_conversation);
		rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
		ivDoctor = (ImageView) findViewById(R.id.iv_doctor);
		tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		tvDiagnoseDoctor = (TextView) findViewById(R.id.tv_diagnose_doctor);
		tvDoctorDepartment = (TextView) findViewById(R.id.tv_doctor_department);
		tvDoctorHospital = (TextView) findViewById(R.id.tv_doctor_hospital);
		ratingbarDoctorScore = (RatingBar) findViewById(R.id.rb_doctor_score);
		tvDoctorFavourNum = (TextView) findViewById(R.id.tv_doctor_favour_num);
		ivZan1 = (ImageView) findViewById(R.id.iv_zan_img1);
		ivZan2 = (ImageView) findViewById(R.id.iv_zan_img2);
		ivZan3 = (ImageView) findViewById(R.id.iv_zan_img3);
		tvPatientNum = (TextView) findViewById(R.id.tv_patient_num);
		ivThank1 = (ImageView) findViewById(R.id.iv_thank1);
		ivThank2 = (ImageView) findViewById(R.id.iv_thank2);
		ivThank3 = (ImageView) findViewById(R.id.iv_thank3);

		btn_agree_suggestions = (Button) findViewById(R.id.btn_agree_suggestions);

		tv_disease = (TextView) findViewById(R.id.tv_disease);

		tv_check = (TextView) findViewById(R.id.tv_check);

		tv_operation = (TextView) findViewById(R.id.tv_operation);

		tv_medicine = (TextView) findViewById(R.id.tv_medicine);
		tv_addtexttitle = (TextView) findViewById(R.id.tv_addtexttitle);
		tv_addtext = (TextView) findViewById(R.id.tv_addtext);

		lvDisease = (MyListView) findViewById(R.id.lv_disease);
		lvCheck = (MyListView) findViewById(R.id.lv_check);
		lvOperation = (MyListView) findViewById(R.id.lv_operation);
		lvMedicine = (MyListView) findViewById(R.id.lv_medicine);

		lv_analysis = (MyListView) findViewById(R.id.lv_analysis);

		lvCorrelationQuestionCase = (MyListView) findViewById(R.id.lv_correlation_question_case);
		ivQuestionCaseFooter = (ImageView) findViewById(R.id.iv_correlation_question_case_footer);
		ll_about_case = (LinearLayout) findViewById(R.id.ll_about_case);
		
		ivKnowledgeFooter = (ImageView) findViewById(R.id.iv_correlation_knowledge_footer);
		// The back button was registered earlier; these listeners cover favourite, doctor card,
		// conversation, agree button and two footer images. The footer images have no case in
		// onClick, so tapping them does nothing.
		tv_collect.setOnClickListener(this);
		rl_doctor.setOnClickListener(this);
		llConversation.setOnClickListener(this);
		btn_agree_suggestions.setOnClickListener(this);
		ivQuestionCaseFooter.setOnClickListener(this);
		ivKnowledgeFooter.setOnClickListener( this);

		diseaseDatas = new ArrayList<SolutionDetail.Disease>();
		diseaseAdapter = new SolutionCaseDiseaseAdapter();
		lvDisease.setAdapter(diseaseAdapter);

		checkDatas = new ArrayList<SolutionDetail.Disease>();
		checkAdapter = new IllnessSuggestAdapter(SolutionsCaseActivity.this);
		lvCheck.setAdapter(checkAdapter);

		operationDatas = new ArrayList<SolutionDetail.Disease>();
		operationAdapter = new IllnessSuggestAdapter(SolutionsCaseActivity.this);
		lvOperation.setAdapter(operationAdapter);

		medicineDatas = new ArrayList<SolutionDetail.Disease>();
		medicineAdapter = new IllnessSuggestAdapter(SolutionsCaseActivity.this);
		lvMedicine.setAdapter(medicineAdapter);

		historyAnalysis = new ArrayList<SolutionDetail.Disease>();
		analysisAdapter = new HistoryAnalysisListAdapter();
		lv_analysis.setAdapter(analysisAdapter);

		// The position is looked up in historyAnalysis at click time. disposeData replaces that
		// list, so clicks always use the latest loaded data.
		lv_analysis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SolutionsCaseActivity.this,
						AnalysisActivity.class);
				intent.putExtra("id", historyAnalysis.get(position).id);
				startActivity(intent);
			}
		});

		questions = new ArrayList<SolutionDetail.Data.CaseData.Question>();
		questionCaseAdapter = new CorrelationQuestionCaseAdapter();
		lvCorrelationQuestionCase.setAdapter(questionCaseAdapter);
		lvCorrelationQuestionCase
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens a new instance of this same activity for the related case. That
						// instance then loads its own data from the new caseId.
						startActivity(new Intent(SolutionsCaseActivity.this,SolutionsCaseActivity.class)
								.putExtra("caseId",questions.get(position).id));

					}
				});
		// The queue is created at the end of initView, before onResume can call load.
		mRequestQueue = Volley.newRequestQueue(this);
		tvQuestionName.setFocusable(true);
		tvQuestionName.setFocusableInTouchMode(true);
		// Makes the question text the focused view when the screen opens.
		tvQuestionName.requestFocus();
		// The content stays hidden until a response with code 1 arrives, so a failed load never
		// shows empty or default views.
		scrollView.setVisibility(View.GONE);
	}

	/**
	 * 收藏
	 */
	private void collectCase(String action) {
		// The action parameter is either "ask.addfavorite" or "ask.cancelfavorite", as chosen in
		// onClick. It is sent with the case id and the encoded access token of the current user.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("id", id + "");
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<SolutionDetail> gsonRequest = new GsonRequest<SolutionDetail>(
				url, SolutionDetail.class, null, collectSuccessListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);
		// The dialog is shown after the request is queued. The response is delivered later on the
		// main thread, so the listener can still close it.
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);
	}

	private Response.Listener<SolutionDetail> collectSuccessListener() {
		return new Response.Listener<SolutionDetail>() {
			public void onResponse(SolutionDetail response) {
				Log.d("SolutionsCaseActivity", ".......................");
				// On code 1 the local flag and icon are flipped instead of re-read, which assumes
				// the request matched the current isCollect value.
				if (response.code == 1) {
					Toast.makeText(SolutionsCaseActivity.this,
							response.msg + "", Toast.LENGTH_SHORT).show();
					if (isCollect) {
						isCollect = false;
						tv_collect.setBackgroundResource(R.drawable.collect_white);
					} else {
						tv_collect
								.setBackgroundResource(R.drawable.icon_collected);
						isCollect = true;
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(SolutionsCaseActivity.this);
				} else {
					Toast.makeText(SolutionsCaseActivity.this,
							response.msg + "", Toast.LENGTH_SHORT).show();
					// For any other code the server message text is checked, to resync a flag that
					// disagrees with the server. A message containing neither phrase leaves the
					// state unchanged.
					if (response.msg.contains("未收藏")) {
						tv_collect.setBackgroundResource(R.drawable.collect_white);
						isCollect = false;
					} else if (response.msg.contains("已收藏")) {
						tv_collect
								.setBackgroundResource(R.drawable.icon_collected);
						isCollect = true;
					}
				}
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	/**
	 * 网络获取数据
	 */
	private void load() {
		// Requests "case.getinfo" for the case id held in the id field. The result is handled by
		// getSolutionCaseListener, and network failures go to DataErrorListener.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "case.getinfo");
		params.put("askid", id + "");
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<SolutionDetail> gsonRequest = new GsonRequest<SolutionDetail>(
				url, SolutionDetail.class, null, getSolutionCaseListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);
		Util.logErro("kktest", "case.getinfo askid=" + id);
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....");
	}

	private Response.Listener<SolutionDetail> getSolutionCaseListener() {
		return new Response.Listener<SolutionDetail>() {
			public void onResponse(SolutionDetail response) {
				Log.d("SolutionsCaseActivity", ".......................");
				// Only code 1 reveals the scroll view and fills the views. Code 4 opens the login
				// prompt, and other codes show the server message. The dialog is closed in every
				// case.
				if (response.code == 1) {
					scrollView.setVisibility(View.VISIBLE);
					disposeData(response);
				} else if (response.code == 4) {
					Util.showGoLoginDialog(SolutionsCaseActivity.this);
				} else {
					Toast.makeText(SolutionsCaseActivity.this,
							response.msg + "", Toast.LENGTH_SHORT).show();
				}
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	/**
	 * Fills every section from response.data. It reads data, doctorinfo, praisedata, thankdata and
	 * analysisresultlist without null checks. analysisresultdata and casedata are checked before
	 * use.
	 */
	protected void disposeData(SolutionDetail response) {
		/**
		 * 补充内容 如果有 就显示 没有 就隐藏
		 */
		if (response.data.addremarks == null
				|| response.data.addremarks.length() == 0) {
			tv_addtexttitle.setVisibility(View.GONE);
			tv_addtext.setVisibility(View.GONE);
		} else {
			tv_addtext.setText(response.data.addremarks);
		}
		/**
		 * 性别
		 */
		switch (response.data.sex) {
		// Codes 0, 1 and 2 each map to a label; any other value leaves the sex text as it was.
		case 0:
			tvPatientSex.setText("保密");
			break;
		case 1:
			tvPatientSex.setText("男");
			break;
		case 2:
			tvPatientSex.setText("女");
			break;
		default:
			break;
		}

		/**
		 * 根据是否收藏 显示图标
		 */
		if (response.data.isfavourite) {
			isCollect = true;
			tv_collect.setBackgroundResource(R.drawable.icon_collected);
		} else {
			isCollect = false;
			tv_collect.setBackgroundResource(R.drawable.collect_white);
		}

		/**
		 * 是否表态
		 */
		if (response.data.isadviced) {
			btn_agree_suggestions.setBackgroundResource(R.drawable.add_iv);
			btn_agree_suggestions.setClickable(false);
		} else {
			btn_agree_suggestions.setBackgroundResource(R.drawable.login_bg);
			btn_agree_suggestions.setClickable(true);
		}
		doctorId = response.data.doctorinfo.id;
		/**
		 * 年龄，问题内容，医生
		 */
		tvPatientAge.setText(response.data.age + "");
		tvQuestionName.setText(response.data.text);
		tvDoctorNameSolve.setText(response.data.doctorinfo.doctorname + "医生已解决");

		/**
		 * 医生信息
		 */
		tvDoctorName.setText(response.data.doctorinfo.doctorname);
		tvDoctorHospital.setText(response.data.doctorinfo.hospital);
		tvDiagnoseDoctor.setText(response.data.doctorinfo.jobtitle);
		tvDoctorDepartment.setText(response.data.doctorinfo.dept);

		ratingbarDoctorScore.setNumStars(5);
		// The score is treated as a 0–100 value scaled to five stars. For example, a score of 80
		// gives 80 / 100 × 5 = 4.0 stars.
		ratingbarDoctorScore.setRating(response.data.doctorinfo.score / 100f
				* 5f);

		/**
		 * 设置多少个医生给好评----最多为3个
		 */
		ArrayList<CaseLibrary.Data.AskData.Case.Praise> praiseLists = response.data.praisedata.praiselist;
		int praiseSize = praiseLists.size();
		// The section's visibility follows the server count, not the list size. The avatars below
		// are driven by the list size.
		if (response.data.praisedata.count != 0) {
			ll_favour.setVisibility(View.VISIBLE);
			tvDoctorFavourNum.setText(response.data.praisedata.count + "个医生");
		} else {
			ll_favour.setVisibility(View.GONE);
		}
		// At most three avatars exist. For example, a list of 5 praises is clamped to 3.
		if (praiseSize > 3) {
			praiseSize = 3;
		}
		// The cases fall through on purpose. Size 3 shows avatars 3, 2 and 1, size 2 shows 2 and
		// 1, and size 1 shows only the first. Size 0 shows none.
		switch (praiseSize) {
		case 3:
			ivZan3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(praiseLists.get(2).imageurl, ivZan3,
					DisplayOptions.getOption());
		case 2:
			ivZan2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(praiseLists.get(1).imageurl, ivZan2,
					DisplayOptions.getOption());
		case 1:
			ivZan1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(praiseLists.get(0).imageurl, ivZan1,
					DisplayOptions.getOption());
			break;
		default:
			break;
		}
		/**
		 * 有多个患者给感谢信
		 */
		ArrayList<CaseLibrary.Data.AskData.Case.Praise> thankList = response.data.thankdata.list;
		int thankSize = thankList.size();
		// A zero count hides the whole thank-you row. A non-zero count only sets the text and
		// leaves the row's visibility as it was.
		if (response.data.thankdata.count != 0) {
			tvPatientNum.setText(response.data.thankdata.count + "个患者");
		} else {
			ll_thank.setVisibility(View.GONE);
		}
		if (thankSize > 3) {
			thankSize = 3;
		}
		// Uses the same fall-through as the praise avatars, so each shown avatar index is below
		// the clamped size.
		switch (thankSize) {
		case 3:
			ivThank3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(thankList.get(2).imageurl, ivThank3,
					DisplayOptions.getOption());
		case 2:
			ivThank2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(thankList.get(1).imageurl, ivThank2,
					DisplayOptions.getOption());
		case 1:
			ivThank1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(thankList.get(0).imageurl, ivThank1,
					DisplayOptions.getOption());
			break;
		default:
			break;
		}
		/**
		 * 历史分析
		 */
		historyAnalysis = response.data.analysisresultlist;
		analysisAdapter.setData(historyAnalysis);
		if (historyAnalysis.size() == 0) {
			lv_analysis.setVisibility(View.GONE);
		} else {
			lv_analysis.setVisibility(View.VISIBLE);
		}
		/**
		 * 疾病建议...
		 */
		ArrayList<SolutionDetail.Data.IsHasDiease> lists = response.data.analysisresultdata;
		if (lists != null) {
			for (SolutionDetail.Data.IsHasDiease isHasDiease : lists) {
				// Each entry's type chooses a section: 1 disease, 2 medicine, 3 check, 4
				// operation. Other types are ignored. A non-empty list hides that section's
				// placeholder text view.
				switch (isHasDiease.type) {
				case 1:
					diseaseDatas = isHasDiease.list;
					if (diseaseDatas.size() > 0) {
						tv_disease.setVisibility(View.GONE);
					}
					diseaseAdapter.setData(diseaseDatas);
					break;
				case 2:
					medicineDatas = isHasDiease.list;
					if (medicineDatas.size() > 0) {
						tv_medicine.setVisibility(View.GONE);
					}
					medicineAdapter.setDatas(medicineDatas);

					break;
				case 3:

					// Cleared first, because onResume reloads and would otherwise add the same
					// checks again.
					checkDatas.clear();
					for (int i = 0; i < isHasDiease.list.size(); i++) {

						// Each check item packs several names and ids as comma-separated strings,
						// and they are paired by position. For example, name "A,B" with id "7,9"
						// becomes two entries, (7, A) and (9, B).
						String[] name = isHasDiease.list.get(i).name.split(",");
						String[] id = isHasDiease.list.get(i).id.split(",");
						for (int j = 0; j < name.length; j++) {
							SolutionDetail.Disease check = new SolutionDetail().new Disease();
							check.id = id[j];
							check.name = name[j];
							checkDatas.add(check);
						}

					}
					if (checkDatas.size() > 0) {

						tv_check.setVisibility(View.GONE);
					}
					checkAdapter.setDatas(checkDatas);

					break;
				case 4:
					operationDatas = isHasDiease.list;
					if (operationDatas.size() > 0) {
						tv_operation.setVisibility(View.GONE);
					}
					operationAdapter.setDatas(operationDatas);

					break;

				default:
					break;
				}
			}
		}
		/**
		 * 关联问题案例
		 */
		if (response.data.casedata != null) {
			// The related-case section is only made visible here, when the list is non-empty; it
			// is never hidden again in this method.
			questions = response.data.casedata.list;
			if (questions.size() > 0) {
				ll_about_case.setVisibility(View.VISIBLE);
			}
			questionCaseAdapter.setData(questions);
		}
		
		// Kept in a field because the agree-suggestions screen receives the same image URL.
		doctorImgUrl = response.data.doctorinfo.imageurl;
		imageLoader.displayImage(doctorImgUrl, ivDoctor, DisplayOptions.getOption());
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_doctor: // 医生信息
			// If the logged-in user is this case's doctor, PerfectBaseInfoActivity opens with the
			// "RequestingNetwork" tag. Otherwise DoctorActivity opens with the name and title
			// copied from the displayed views, plus doctorId.
			long myId = BaseApplication.getInstance().getUserInfoBean().data.userid;
			if (myId == doctorId) {
				Intent intent = new Intent(this, PerfectBaseInfoActivity.class);
				intent.putExtra("TAG", "RequestingNetwork");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, DoctorActivity.class);
				intent.putExtra("doc_name", tvDoctorName.getText().toString());
				intent.putExtra("doc_level", tvDiagnoseDoctor.getText()
						.toString());
				intent.putExtra("doctorId", doctorId);
				startActivity(intent);
			}
			break;
		case R.id.btn_confirm: // 收藏
			// isCollect decides whether the request cancels or adds the favourite, and
			// collectSuccessListener then updates the flag.
			if (isCollect) {
				collectCase("ask.cancelfavorite");
			} else {
				collectCase("ask.addfavorite");
			}
			break;
		case R.id.ll_conversation: // 医生私聊
			// Passes the case id and the displayed doctor name. The name is put as a CharSequence
			// because getText is not converted to a String here.
			Intent intent = new Intent(this, ChatShowActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("doctorName", tvDoctorName.getText());
			startActivity(intent);
			break;
		case R.id.btn_agree_suggestions:
			// Passes the doctor's name, id and image URL together with the case id. The button is
			// only clickable when disposeData found no prior opinion.
			startActivity(new Intent(this, AgreeSuggestionsActivity.class)
					.putExtra("doctorName", tvDoctorName.getText())
					.putExtra("doctorId", doctorId)
					.putExtra("doctorImgUrl", doctorImgUrl)
					.putExtra("caseId", id));
			break;

		default:
			break;
		}
	}
	
}

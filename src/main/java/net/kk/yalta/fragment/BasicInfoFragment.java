/*
 * Shows a doctor's basic profile (name, rank, sex, age, region, practice years, certificate number
 * and introduction) and sends edit taps to other screens. The doctor bean comes from the fragment
 * arguments in onAttach. onCreateView inflates the layout, binds the views in initView and then
 * calls loadData, which fills the fields from that bean and sends a user.getinfo request. The
 * response listener replaces the bean and sets the introduction text, whose collapsed or expanded
 * state judgeLine toggles. Requests are tagged with the fragment so onDestroyView can cancel them,
 * and onDestroy stops the queue.
 */
package net.kk.yalta.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.EditContentActivity;
import net.kk.yalta.activity.ImproveDataActivity;
import net.kk.yalta.activity.UpdateDoctorHosInfoActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.DoctorDetailBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

/**
 * 医生基本信息展示
 */
@SuppressLint("NewApi")
public class BasicInfoFragment extends Fragment implements
		android.view.View.OnClickListener {
	private boolean isExpand = false;// 是否展开简介
	private boolean canDelate = false;
	private ArrayList<String> mData;
	private View content;
	private RelativeLayout rl_num;
	private RelativeLayout rl_exp;
	private RelativeLayout rl_name;
	private ImageView iv_delete_doctor;
	private ImageView iv_plus;
	private ImageView iv_edit;
	private ImageView iv_edit_num;// 医师编号编辑按钮
	private ImageView iv_edit_content;// 个人简介编辑按钮
	private ImageView iv_edit_time;// 工作时间（从业时间）编辑按钮
	private ImageView iv_removedoctor;
	private LinearLayout ll_content;
	private TextView tv_expand_introduction;
	private TextView tv_alltime;
	private TextView tv_doctor_introduction;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_sex;
	private TextView tv_detail;
	private TextView tv_rank;
	private TextView tv_num;
	/**
	 * Created lazily in loadData, cancelled by tag in onDestroyView, and stopped and cleared in
	 * onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Doctor record first taken from the arguments and later replaced by the user.getinfo
	 * response; loadData reads it, so a reload after a response shows the server copy.
	 */
	private DoctorDetailBean.DoctorDetail data;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must be set before attach, otherwise getArguments() returns null and this
		// throws; a missing "data" key only leaves data null, and then loadData does nothing.
		data = (DoctorDetailBean.DoctorDetail) getArguments().getSerializable("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.fragment_basic_info, container,
				false);
		// initView must run before loadData, which writes into the views that initView looks up.
		initView(content);
		loadData();
		return content;
	}

	/**
	 * 控件初始化
	 * 
	 * @param content
	 */
	private void initView(View content) {
		ll_content = (LinearLayout) content.findViewById(R.id.ll_content);
		ll_content.setOnClickListener(this);
		rl_num = (RelativeLayout) content.findViewById(R.id.rl_num);
		rl_num.setOnClickListener(this);
		rl_exp = (RelativeLayout) content.findViewById(R.id.rl_exp);
		rl_exp.setOnClickListener(this);
		rl_name = (RelativeLayout) content.findViewById(R.id.rl_name);
		rl_name.setOnClickListener(this);
		iv_edit_content = (ImageView) content
				.findViewById(R.id.iv_edit_content);
		iv_edit_content.setOnClickListener(this);
		tv_alltime = (TextView) content.findViewById(R.id.tv_alltime);
		iv_edit_time = (ImageView) content.findViewById(R.id.iv_edit_time);
		iv_edit_time.setOnClickListener(this);
		tv_name = (TextView) content.findViewById(R.id.tv_name);
		tv_age = (TextView) content.findViewById(R.id.tv_age);
		tv_sex = (TextView) content.findViewById(R.id.tv_sex);
		tv_rank = (TextView) content.findViewById(R.id.tv_rank);
		tv_detail = (TextView) content.findViewById(R.id.tv_detail);
		iv_edit = (ImageView) content.findViewById(R.id.iv_edit);
		iv_edit.setOnClickListener(this);
		iv_edit_num = (ImageView) content.findViewById(R.id.iv_edit_num);
		iv_edit_num.setOnClickListener(this);
		tv_expand_introduction = (TextView) content
				.findViewById(R.id.tv_expand_introduction);
		tv_expand_introduction.setOnClickListener(this);
		tv_doctor_introduction = (TextView) content
				.findViewById(R.id.tv_doctor_introduction);
		tv_num = (TextView) content.findViewById(R.id.tv_num);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String item = "a";
			mData.add(item);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cancels only requests tagged with this fragment, so their callbacks are not delivered
		// against views of a destroyed layout.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			// Stopping and nulling the queue lets a later loadData build a fresh queue instead of
			// adding to a stopped one.
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	// 获取医生详细信息
	private void loadData() {
		// With no bean, no field is filled and no request is sent.
		if (data != null) {
			tv_name.setText(data.name);
			tv_rank.setText(data.levelname);
			StringBuilder sb_sex = new StringBuilder();
			// Sex code 0 shows "保密", 1 shows "男", and any other value, negatives included, shows
			// "女".
			if (data.sex == 0) {
				sb_sex.append("保密");
			} else if (data.sex == 1) {

				sb_sex.append("男");
			} else {
				sb_sex.append("女");
			}
			tv_sex.setText(sb_sex.toString());
			int age = data.age;
			// Concatenating with "" passes a String; setText(int) would treat the age as a string
			// resource id.
			tv_age.setText("" + age);
			StringBuilder sb_city = new StringBuilder();
			// When province and city are equal only one is shown; otherwise both are joined with a
			// comma, e.g. province "P" and city "C" give "P,C".
			if (data.city.equals(data.province)) {
				sb_city.append(data.city);
			} else {
				sb_city.append(data.province + "," + data.city);
			}
			tv_detail.setText(sb_city.toString());
			Util.logErro("kktest",
					DataFormatUtils.getNowYear() + "getNowYear");
			Util.logErro("kktest", DataFormatUtils.timeToYear(data.doctortime)
					+ "doctortime");
			Util.logErro("kktest", DataFormatUtils.timeToYear(data.clinicaltime)
					+ "clinicaltime");
			// Years in practice are the current year minus the year of the stored time, which is
			// multiplied by 1000 before conversion; a zero time counts as 0 years. The text is
			// doctor years followed by clinical years in brackets, e.g. 8 and 5 give "8年(5年)", and
			// with only doctortime set it gives "8年(0年)".
			if (data.doctortime != 0 && data.clinicaltime != 0) {

				int doctortime = DataFormatUtils.getNowYear()
						- Integer.parseInt(DataFormatUtils
								.timeToYear(data.doctortime * 1000));
				int clinicaltime = DataFormatUtils.getNowYear()
						- Integer.parseInt(DataFormatUtils
								.timeToYear(data.clinicaltime * 1000));
				tv_alltime.setText(doctortime + "年(" + clinicaltime + "年)");
			} else if (data.doctortime != 0 && data.clinicaltime == 0) {
				int doctortime = DataFormatUtils.getNowYear()
						- Integer.parseInt(DataFormatUtils
								.timeToYear(data.doctortime * 1000));
				tv_alltime.setText(doctortime + "年(" + 0 + "年)");
			} else if (data.doctortime == 0 && data.clinicaltime != 0) {
				int clinicaltime = DataFormatUtils.getNowYear()
						- Integer.parseInt(DataFormatUtils
								.timeToYear(data.clinicaltime * 1000));
				tv_alltime.setText(0 + "年(" + clinicaltime + "年)");
			} else {
				tv_alltime.setText(0 + "年(" + 0 + "年)");
			}

			// Appending "" turns the value into text whatever the field's type.
			tv_num.setText(data.certificatecode + "" );

			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "user.getinfo");
			params.put(
					"accesstoken",
					URLEncoderUtils.encoder(BaseApplication.getInstance()
							.getUserInfoBean().accesstoken));
			// The request URL carries the action and the URL-encoded access token of the logged-in
			// user.
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			// The request queue is built once and reused by later loadData calls.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(getActivity());
			}
			GsonRequest<DoctorDetailBean> gsonRequest = new GsonRequest<DoctorDetailBean>(
					url, DoctorDetailBean.class, null, LoadDataListener(),
					DataErrorListener());
			Util.logErro("kktest", "user.getinfo");
			// The tag links this request to cancelAll(this) in onDestroyView.
			gsonRequest.setTag(this);
			mRequestQueue.add(gsonRequest);
		}

	}

	// 加载数据失败回调
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// A network error only shows a short toast; the fields keep the values already
				// displayed.
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);

			}
		};
	}

	// 加载医生数据
	private Response.Listener<DoctorDetailBean> LoadDataListener() {

		return new Response.Listener<DoctorDetailBean>() {

			@Override
			public void onResponse(DoctorDetailBean response) {
				// Code 1 counts as success and code 4 opens the login prompt; any other code is
				// ignored without a message.
				if (response.code == 1) {
					if (response.data != null) {
						// The response bean replaces the argument bean, so a later reload shows
						// server values.
						data = response.data;
						tv_doctor_introduction.setText(data.introducetext);
						// The expand link is hidden (INVISIBLE keeps its space) when the text is
						// under five lines, which matches the five-line limit judgeLine sets when
						// collapsed.
						if (tv_doctor_introduction.getLineCount() < 5) {
							tv_expand_introduction.setVisibility(View.INVISIBLE);
						} else {
							tv_expand_introduction.setVisibility(View.VISIBLE);
						}
					}

				} else if (response.code == 4) {
					Util.showGoLoginDialog(getActivity());
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_expand_introduction:
			judgeLine();
			break;
		case R.id.iv_edit:// 编辑
			int status = BaseApplication.getInstance().getStatus();
			// Status 2 shows the not-accepted dialog and status 3 opens ImproveDataActivity with
			// tag 1. Every other status opens UpdateDoctorHosInfoActivity with a slide-in from the
			// bottom.
			if (status == 2) {
				Util.showNoAccpetDialog(getActivity());
			} else if (status == 3) {
				Intent intent = new Intent(getActivity(),
						ImproveDataActivity.class);
				intent.putExtra("tag", 1);
				startActivity(intent);

			} else {
				Intent intent = new Intent(getActivity(),
						UpdateDoctorHosInfoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in,
						0);
			}

			break;
		case R.id.iv_edit_time://从业时间编辑
			Intent intent = new Intent(getActivity(),
					UpdateDoctorHosInfoActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
			break;
		case R.id.iv_edit_content:// 个人简介编辑
			Intent intent2 = new Intent(getActivity(),
					EditContentActivity.class);
			intent2.putExtra("self_introduction", tv_doctor_introduction
					.getText().toString());
			// Started with request code 300; onActivityResult reloads when the returned result
			// code equals 300.
			startActivityForResult(intent2, 300);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
			break;
		case R.id.iv_edit_num:// 医师编号编辑

			startActivity(new Intent(getActivity(),
					UpdateDoctorHosInfoActivity.class));
			getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据当前内容展开状态判断是否展开个人简介
	 */
	private void judgeLine() {

		// Collapsing restores five lines with an ending ellipsis. Expanding removes the ellipsis
		// and allows up to 100 lines, so longer text is still cut at 100.
		if (isExpand) {
			tv_doctor_introduction.setEllipsize(TextUtils.TruncateAt.END);
			tv_doctor_introduction.setMaxLines(5);
			tv_expand_introduction.setText("......展开阅读全部");

			isExpand = false;
		} else {
			tv_doctor_introduction.setEllipsize(null);
			tv_doctor_introduction.setMaxLines(100);
			tv_expand_introduction.setText("收起个人介绍");

			isExpand = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The switch looks at resultCode, not requestCode, so any child screen returning 300
		// triggers loadData, which refills the fields and sends user.getinfo again.
		switch (resultCode) {

		case 300:// 刷新数据
			loadData();// 需要调用此方法刷新数据

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

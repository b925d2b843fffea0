/*
 * Doctor detail screen: shows the name and level passed in the intent, switches among three
 * fragments with a radio group, and toggles the doctor's favorite state on the server. All three
 * fragments receive the doctor id through one shared arguments Bundle. The static isCollect flag
 * is the shared favorite state: AboutDoctorFragment sets it through setCollect, server replies
 * update it, and a tap on the collect icon reads it to pick the add or cancel action. Requests run
 * on a Volley queue created in initView and stopped in onDestroy, and each request shows a
 * progress dialog that both listeners close.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.SolutionDetail;
import net.kk.yalta.fragment.AboutDoctorFragment;
import net.kk.yalta.fragment.ChronicDiseaseFragment;
import net.kk.yalta.fragment.SolutionFragment;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

/**
 * 描述: 医生详情
 */
public class DoctorActivity extends FragmentActivity implements
		View.OnClickListener, AboutDoctorFragment.OnCollectListener {
	private long doctorId;
	/**
	 * Static, so the value outlives this instance and is shared with any other instance; it
	 * decides which favorite action a tap sends.
	 */
	public static boolean isCollect;
	private String name;
	private String level;
	private TextView doc_name;
	private TextView doc_level;
	private ImageView iv_collect;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private RadioGroup rg_doctor;
	private RadioButton rb1;
	private SolutionFragment solutionFragment;
	private AboutDoctorFragment aboutDoctorFragment;
	private ChronicDiseaseFragment chronicDiseaseFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);

		// Defaults to 0 when the extra is missing, and that 0 is then passed to the fragments and
		// the favorite requests.
		doctorId = getIntent().getLongExtra("doctorId", 0);
		name = getIntent().getStringExtra("doc_name");
		level = getIntent().getStringExtra("doc_level");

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

	private void initView() {
		doc_name = (TextView) findViewById(R.id.doc_name);
		doc_name.setText(name);
		doc_level = (TextView) findViewById(R.id.doc_level);
		doc_level.setText(level);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);
		rg_doctor = (RadioGroup) findViewById(R.id.rg_doctor);
		rb1 = (RadioButton) findViewById(R.id.rb_docotor1);

		// Created here because onDestroy calls stop on it without a null check.
		mRequestQueue = Volley.newRequestQueue(this);
		aboutDoctorFragment = new AboutDoctorFragment();
		// One Bundle instance is set as the arguments of all three fragments.
		Bundle bundle = new Bundle();
		bundle.putLong("doctorId", doctorId);
		aboutDoctorFragment.setArguments(bundle);
		solutionFragment = new SolutionFragment();
		solutionFragment.setArguments(bundle);
		chronicDiseaseFragment = new ChronicDiseaseFragment();
		chronicDiseaseFragment.setArguments(bundle);
		// Every check change opens a new transaction and replaces the container content with the
		// matching fragment.
		rg_doctor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				switch (checkedId) {
				case R.id.rb_docotor1:
					transaction.replace(R.id.fl_doctor, aboutDoctorFragment);
					transaction.commit();
					break;
				case R.id.rb_docotor2:
					transaction.replace(R.id.fl_doctor, solutionFragment);
					transaction.commit();
					break;
				case R.id.rb_docotor3:
					transaction.replace(R.id.fl_doctor, chronicDiseaseFragment);
					transaction.commit();
					break;
				default:
					break;
				}
			}
		});
		// Checked after the listener is registered so the listener fires and loads the about
		// fragment; checking earlier would leave the container empty.
		rb1.setChecked(true);
	}

	/**
	 * Sends the given favorite action with the doctor id and URL-encoded access token as a GET
	 * request, then shows the progress dialog. Volley delivers responses on the main thread, so
	 * the listeners cannot run before dialog is assigned here.
	 */
	private void collectCase(String action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("id", doctorId + "");
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken));

		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<SolutionDetail> gsonRequest = new GsonRequest<SolutionDetail>(
				url, SolutionDetail.class, null, collectListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);

		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);
	}

	private Response.Listener<SolutionDetail> collectListener() {
		return new Response.Listener<SolutionDetail>() {

			@Override
			public void onResponse(SolutionDetail response) {
				Log.d("SolutionsCaseActivity", ".......................");
				// On code 1 the flag and icon flip from the current isCollect, the same value that
				// chose add or cancel in onClick.
				if (response.code == 1) {
					if (isCollect) {
						isCollect = false;
						iv_collect.setImageResource(R.drawable.collect_white);
						ToastUtils.ShowShort(DoctorActivity.this, "取消收藏");
					} else {
						iv_collect.setImageResource(R.drawable.icon_collected);
						isCollect = true;
						ToastUtils.ShowShort(DoctorActivity.this, "收藏成功");
					}
				} else if (response.code == 3) {

					// For code 3 the message text decides the state: a message containing the
					// not-favorited text clears the flag, one containing the already-favorited
					// text sets it, and a null message leaves the state unchanged.
					if (response.msg != null) {
						if (response.msg.contains("未收藏")) {
							iv_collect
									.setImageResource(R.drawable.collect_white);
							isCollect = false;
						} else if (response.msg.contains("已收藏")) {
							iv_collect.setImageResource(R.drawable.icon_collected);
							isCollect = true;
						}
					}
					ToastUtils.ShowShort(DoctorActivity.this, response.msg);
				} else if (response.code == 4) {
					Util.showGoLoginDialog(DoctorActivity.this);
				}
				// Runs after every response code, so the dialog is closed even when the code
				// matches no branch.
				ProgressDialogUtils.Close(dialog);
			}

		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils
						.ShowShort(getApplicationContext(), R.string.network_failed);
				// Also closes the dialog, so a failed request does not leave it on screen.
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
		case R.id.iv_collect:
			// True sends the cancel action and false the add action; the response handler then
			// flips the flag.
			if (isCollect) {
				collectCase("ask.canceldoctorfavorite");
			} else {
				collectCase("ask.adddoctorfavorite");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setCollect(boolean isCollected) {
		isCollect = isCollected;
		if (isCollected) {
			iv_collect.setImageResource(R.drawable.icon_collected);
		} else {
			iv_collect.setImageResource(R.drawable.collect_white);
		}
	}
}

/*
 * Shows the signed-in user's followed doctors and followed cases in two lists, both filled from
 * one network request. loadData sends the request and opens a progress dialog, and the response or
 * error callback closes that dialog and shows the page again. onRestart hides the page and
 * reloads, so the lists are rebuilt each time the user comes back. Tapping a row opens that
 * doctor's or case's detail screen, and tapping a footer expands its list.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.MyBaseAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyCollectBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

/**
 * 我的关注——页面
 */
public class MyAttentionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Hidden in onRestart and made visible again by the success callback, 300 ms after both
	 * lists are bound, or at once when the request fails.
	 */
	private ScrollView scrollView;

	private ImageView iv_back;

	private MyListView lv_doctor;
	private MyListView lv_case;

	private MyBaseAdapter mDoctorAdapter;
	private MyBaseAdapter mCaseAdapter;

	/**
	 * These hold the lists from the latest successful response. Item clicks index into them by row
	 * position, so they must be the same lists the adapters were given.
	 */
	private ArrayList<MyCollectBean.Data.CollectData> mDoctorLists;
	private ArrayList<MyCollectBean.Data.CollectData> mCaseLists;

	private TextView tv_doctor_num;
	private TextView tv_case_num;

	/**
	 * Each footer is shown only when its list has more than three entries; tapping it expands its
	 * adapter and hides it.
	 */
	private ImageView iv_doctor_footer;
	private ImageView iv_case_footer;

	/**
	 * The queue is created in initView and stopped in onDestroy, so requests can't outlive the
	 * page.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * This holds only the most recent progress dialog. Each loadData replaces it, and the
	 * callbacks and onDestroy close it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myattention);
		initView();
		loadData();
		// 加入列表
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	// 重新后慢慢出现
	protected void onRestart() {
		// The page stays hidden while the list reloads after returning from another screen; the
		// response or error callback shows it again.
		scrollView.setVisibility(View.GONE);
		loadData();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void initView() {

		scrollView = (ScrollView) this.findViewById(R.id.sv);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("我关注的");
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_doctor_num = (TextView) this.findViewById(R.id.tv_doctor_num);
		tv_case_num = (TextView) this.findViewById(R.id.tv_case_num);
		lv_doctor = (MyListView) this.findViewById(R.id.lv_doctor);
		lv_case = (MyListView) this.findViewById(R.id.lv_case);

		iv_doctor_footer = (ImageView) this.findViewById(R.id.iv_doctor_footer);
		iv_doctor_footer.setOnClickListener(this);
		iv_case_footer = (ImageView) this
				.findViewById(R.id.iv_recommend_footer);
		iv_case_footer.setOnClickListener(this);

		mRequestQueue = Volley.newRequestQueue(this);
		mDoctorAdapter = new MyBaseAdapter(this);
		mCaseAdapter = new MyBaseAdapter(this);
		mDoctorLists = new ArrayList<MyCollectBean.Data.CollectData>();
		mCaseLists = new ArrayList<MyCollectBean.Data.CollectData>();
		lv_doctor.setAdapter(mDoctorAdapter);
		lv_case.setAdapter(mCaseAdapter);
		lv_doctor.setAdapter(mDoctorAdapter);
		lv_case.setAdapter(mCaseAdapter);
		
		//点击我关注的医生列表，跳转到专家详情中
		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes mDoctorLists, which the success callback replaces.
				// Before any response arrives it is the empty list from initView.
				long doctorId=mDoctorLists.get(position).getId();
				startActivity(new Intent(MyAttentionActivity.this,DoctorActivity.class).putExtra("doctorId", doctorId));
				
			}
		});
		
		//点击我关注的病例列表，跳转到解决方案中
		lv_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long caseId=mCaseLists.get(position).getId();
				startActivity(new Intent(MyAttentionActivity.this,SolutionsCaseActivity.class).putExtra("caseId", caseId));
				
			}
		});
	}

	/**
	 * Builds the query from the action name and the URL-encoded access token of the current user,
	 * then queues a request parsed into MyCollectBean. The progress dialog opens only after the
	 * request is queued.
	 */
	private void loadData() {

		Map<String, String> params = new HashMap<String, String>();
		String action = "favorite.getindexlist";
		params.put("action", action);
		String encoder = URLEncoderUtils.encoder(BaseApplication.getInstance()
				.getUserInfoBean().accesstoken);
		params.put("accesstoken", encoder);

		String url = UrlBuilder.getInstance().makeRequestV2(params);

		GsonRequest<MyCollectBean> gsonRequest = new GsonRequest<MyCollectBean>(
				url, MyCollectBean.class, null, collectListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);
	}

	private Response.Listener<MyCollectBean> collectListener() {

		return new Response.Listener<MyCollectBean>() {

			@Override
			public void onResponse(MyCollectBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 fills the lists, code 4 asks the user to log in, and any other code
				// toasts the message with the code appended, e.g. msg "x" and code 2 show "x2".
				if (response.getCode() == 1) {
					// 关注的医生列表
					 mDoctorLists = response.getData()
							.getDoctorlist().getList();
					mDoctorAdapter.setSmallData(mDoctorLists);
					// The count comes from the server's count field, not the list size, e.g. count
					// 7 shows "（7）".
					tv_doctor_num.setText("（"
							+ response.getData().getDoctorlist()
									.getCount() + "）");
					// With 3 entries the footer is hidden; with 4 it is shown.
					if (mDoctorLists.size() <= 3) {
						iv_doctor_footer.setVisibility(View.GONE);
					} else {
						iv_doctor_footer.setVisibility(View.VISIBLE);
					}
					// 关注的病例列表
					 mCaseLists = response.getData()
							.getCaselist().getList();
					mCaseAdapter.setSmallData(mCaseLists);
					tv_case_num.setText("（"
							+ response.getData().getCaselist()
									.getCount() + "）");
					if (mCaseLists.size() <= 3) {
						iv_case_footer.setVisibility(View.GONE);
					} else {
						iv_case_footer.setVisibility(View.VISIBLE);
					}
					// Runs on the main thread; on success the scroll view becomes visible after a
					// short delay.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.setVisibility(View.VISIBLE);

						}
					}, 300);

				} else if (response.getCode() == 4) {
					scrollView.setVisibility(View.VISIBLE);
					Util.showGoLoginDialog(MyAttentionActivity.this);
				} else {
					ToastUtils.ShowShort(MyAttentionActivity.this,
							response.getMsg() + response.getCode());
					scrollView.setVisibility(View.VISIBLE);
				}

			}

		};
	}

	/**
	 * On a network error the page still becomes visible and the dialog closes; the lists keep
	 * whatever they held before.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
				scrollView.setVisibility(View.VISIBLE);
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
		// The footer stays hidden until the next response checks the list size again.
		case R.id.iv_doctor_footer:
			mDoctorAdapter.setMaxSize();
			iv_doctor_footer.setVisibility(View.GONE);
			break;
		case R.id.iv_recommend_footer:
			mCaseAdapter.setMaxSize();
			iv_case_footer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}

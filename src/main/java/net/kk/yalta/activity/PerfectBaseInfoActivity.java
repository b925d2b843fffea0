/*
 * Shows the signed-in doctor's profile in two tabs, basic information and institution information,
 * each a fragment fed the same doctor detail through its arguments. The detail comes either from
 * the intent, when the TAG extra is "NoRequestingNetwork", or from a user.getinfo request. In both
 * cases the basic fragment is placed in fl_user_info once the detail is set. A radio group swaps
 * the fragments, but it ignores changes until the detail is present and refuses the institution
 * tab unless the application status is 1.
 */
package net.kk.yalta.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import net.kk.yalta.bean.DoctorDetailBean;
import net.kk.yalta.fragment.BasicInfoFragment;
import net.kk.yalta.fragment.InftitutionInfoFragment;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

public class PerfectBaseInfoActivity extends FragmentActivity implements
		View.OnClickListener {
	// 网络连接
	private RequestQueue mRequestQueue;

	private RadioGroup rg_list;
	private RadioButton basicInfo;
	private RadioButton institutionInfo;
	private FragmentManager fm;
	private BasicInfoFragment basicInfoFragment;
	private InftitutionInfoFragment inftitutionInfoFragment;
	private ImageView iv_back;
	private TextView tv_name;
	/**
	 * Launch mode taken from the intent; it must be present, since onCreate calls equals on it.
	 */
	private String tAG;
	private final String BASIC_INFO = "basic_info";
	private final String INFTITUTION_INFO = "inftitution_info";
	/**
	 * Doctor detail shared by both fragments; it stays null until loaded, and the tab listener
	 * uses it as its ready flag.
	 */
	private DoctorDetailBean.DoctorDetail data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_base_info);
		mRequestQueue = Volley.newRequestQueue(this);
		basicInfoFragment = new BasicInfoFragment();
		inftitutionInfoFragment = new InftitutionInfoFragment();
		tAG = getIntent().getStringExtra("TAG");
		// With the detail passed in through the intent, no request is made and the basic fragment
		// is shown at once.
		if (tAG.equals("NoRequestingNetwork")) {
			data = (DoctorDetailBean.DoctorDetail) getIntent().getSerializableExtra("bean");
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			basicInfoFragment.setArguments(bundle);
			inftitutionInfoFragment.setArguments(bundle);
			fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_user_info, basicInfoFragment, BASIC_INFO);
			ft.commit();
		} else {
			loadData();
		}
		// initWeight must run before checkListener, which attaches listeners to the views that
		// initWeight looks up.
		initWeight();
		checkListener();
		BaseApplication.getInstance().addActivity(this);
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user.getinfo");
		// The token is URL-encoded because it is placed in the URL built by makeRequestV2.
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<DoctorDetailBean> gsonRequest = new GsonRequest<DoctorDetailBean>(
				url, DoctorDetailBean.class, null, LoadDataListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);
	}

	private Response.Listener<DoctorDetailBean> LoadDataListener() {
		return new Response.Listener<DoctorDetailBean>() {

			@Override
			public void onResponse(DoctorDetailBean response) {

				// Only code 1 with data fills the frame; code 4 prompts a new login, and other
				// codes leave the frame empty.
				if (response.code == 1) {
					if (response.data != null) {
						data = response.data;
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", data);
						basicInfoFragment.setArguments(bundle);
						inftitutionInfoFragment.setArguments(bundle);
						fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fl_user_info, basicInfoFragment,
								BASIC_INFO);
						// commitAllowingStateLoss is used because the reply can arrive after the
						// activity has saved its state, where plain commit throws
						// IllegalStateException.
						ft.commitAllowingStateLoss();

					}

				} else if (response.code == 4) {
					// 退出登陆
					Util.showGoLoginDialog(PerfectBaseInfoActivity.this);
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a toast appears on failure; data stays null, so the tab listener keeps
				// ignoring changes.
				ToastUtils.ShowShort(PerfectBaseInfoActivity.this
						.getApplicationContext(), R.string.network_failed);
			}
		};
	}

	private void checkListener() {
		rg_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Until the doctor's detail is loaded neither fragment has its data.
				if (data == null) {
					return;
				}
				// fm is assigned in the same places as data, so once past the null check it is
				// always set.
				switch (checkedId) {
				case R.id.rb_info:
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fl_user_info, basicInfoFragment,
							BASIC_INFO);
					ft.commit();
					tv_name.setText("基本信息");
					break;

				case R.id.rb_institution:
					// 如果未通过验证不让进去机构信息
					if (BaseApplication.getInstance().getStatus() != 1) {
						Util.showNoAccpetDialog(PerfectBaseInfoActivity.this);
						((RadioButton) rg_list.findViewById(R.id.rb_info))
								.setChecked(true);
						break;
					} else {
						ft = fm.beginTransaction();
						ft.replace(R.id.fl_user_info,
								inftitutionInfoFragment, INFTITUTION_INFO);
						ft.commit();
						tv_name.setText("所在机构信息");
					}
					break;

				default:
					break;
				}
			}
		});
		// These clicks reach onClick, which acts only on iv_back, so tab switching happens
		// entirely in the group listener above.
		basicInfo.setOnClickListener(this);
		institutionInfo.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void initWeight() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		rg_list = (RadioGroup) findViewById(R.id.rg_list);
		basicInfo = (RadioButton) findViewById(R.id.rb_info);
		institutionInfo = (RadioButton) findViewById(R.id.rb_institution);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			PerfectBaseInfoActivity.this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatcher threads; the activity is then removed from the
		// application's activity list.
		mRequestQueue.stop();
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

}

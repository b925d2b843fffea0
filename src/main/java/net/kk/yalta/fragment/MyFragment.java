/*
 * Wires the profile rows to this fragment as click handler and creates a Volley queue when the
 * view is built. It refreshes the status label and requests the user info on each resume. A
 * successful reply fills the header and is kept in detail, which the profile row passes on so the
 * next screen need not fetch it again. The queue is stopped when the view is destroyed.
 */
package net.kk.yalta.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.ChatForHelpActivity;
import net.kk.yalta.activity.LineReferralActivity;
import net.kk.yalta.activity.MessageCenterActivity;
import net.kk.yalta.activity.MyAttentionActivity;
import net.kk.yalta.activity.MyCodeActivity;
import net.kk.yalta.activity.PerfectBaseInfoActivity;
import net.kk.yalta.activity.SettingActivity;
import net.kk.yalta.activity.StatisticsActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.base.BaseFragment;
import net.kk.yalta.bean.DoctorDetailBean;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

/**
 * 个人中心: the doctor's name, title, score and whether he is online (user.getinfo), his status,
 * and the rows to his profile, assistant, QR card, statistics, attention and settings; family
 * doctors also get the message centre and line referral.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Indexed by BaseApplication's status code; index 0 is never shown because onResume only
	 * accepts 1 to 3.
	 */
	private static final String[] STATUS = { "", "已认证", "审核中", "待完善资料" };
	private TextView tv_person_info, tv_levelname, tv_stutas;
	private ImageView iv_online;
	private ProgressBar progressBar1;
	/**
	 * Null until the first successful reply; onClick checks it to choose between passing the bean
	 * and asking the next screen to load it.
	 */
	private DoctorDetailBean.DoctorDetail detail;
	private RequestQueue mRequestQueue;

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_my, null);
		tv_person_info = (TextView) view.findViewById(R.id.tv_person_info);
		tv_levelname = (TextView) view.findViewById(R.id.tv_levelname);
		tv_stutas = (TextView) view.findViewById(R.id.tv_stutas);
		iv_online = (ImageView) view.findViewById(R.id.iv_online);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		int[] rows = { R.id.rl_person_info, R.id.rl_myhelp, R.id.rl_my_qrcode, R.id.rl_message_center,
				R.id.rl_line_referral, R.id.rl_my_attention, R.id.rl_privacy, R.id.ll_setting };
		for (int row : rows) {
			view.findViewById(row).setOnClickListener(this);
		}
		UserInfoBean user = BaseApplication.getInstance().getUserInfoBean();
		// Decided once per view: the family-doctor block shows only when a user is stored and that
		// user's data marks isfamily.
		view.findViewById(R.id.ll_familydoctor).setVisibility(
				user != null && user.data.isfamily ? View.VISIBLE : View.GONE);
		mRequestQueue = Volley.newRequestQueue(mActivity);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the queue keeps pending requests from running after the views they fill are
		// gone.
		mRequestQueue.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		int status = BaseApplication.getInstance().getStatus();
		// A status outside 1..STATUS.length-1, for example 0 or 4, shows an empty label instead of
		// throwing.
		tv_stutas.setText(status > 0 && status < STATUS.length ? STATUS[status] : "");
		// Runs on every resume, so returning from the profile screen shows edited details.
		loadData();
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user.getinfo");
		UserInfoBean user = BaseApplication.getInstance().getUserInfoBean();
		// Without a stored user there is no access token, so nothing is requested and the header
		// keeps its old values.
		if (user == null) {
			return;
		}
		// The token is URL-encoded here because makeRequestV2 puts values into the address as
		// given.
		params.put("accesstoken", URLEncoderUtils.encoder(user.accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		mRequestQueue.add(new GsonRequest<DoctorDetailBean>(url, DoctorDetailBean.class, null, loadListener(),
				errorListener()));
	}

	private Response.Listener<DoctorDetailBean> loadListener() {
		return new Response.Listener<DoctorDetailBean>() {
			@Override
			public void onResponse(DoctorDetailBean response) {
				// Code 1 with data fills the header, with the score as the progress bar value.
				// Code 4 asks the user to log in again, and any other code leaves the header
				// unchanged.
				if (response.code == 1 && response.data != null) {
					detail = response.data;
					tv_person_info.setText(detail.name);
					tv_levelname.setText(detail.levelname);
					iv_online.setVisibility(detail.isonline ? View.VISIBLE : View.GONE);
					progressBar1.setProgress(detail.score);
				} else if (response.code == 4) {
					Util.showGoLoginDialog(mActivity);
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the application context for the toast.
				ToastUtils.ShowShort(mActivity.getApplicationContext(), R.string.network_failed);
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_person_info:
			intent = new Intent(mActivity, PerfectBaseInfoActivity.class);
			// With a cached detail the tag tells the next screen not to fetch; otherwise it is
			// told to request the info itself.
			if (detail != null) {
				intent.putExtra("TAG", "NoRequestingNetwork");
				intent.putExtra("bean", detail);
			} else {
				intent.putExtra("TAG", "RequestingNetwork");
			}
			break;
		case R.id.rl_myhelp:
			intent = new Intent(mActivity, ChatForHelpActivity.class);
			break;
		case R.id.rl_my_qrcode:
			intent = new Intent(mActivity, MyCodeActivity.class);
			break;
		case R.id.rl_message_center:
			intent = new Intent(mActivity, MessageCenterActivity.class);
			break;
		case R.id.rl_line_referral:
			intent = new Intent(mActivity, LineReferralActivity.class);
			break;
		case R.id.rl_my_attention:
			intent = new Intent(mActivity, MyAttentionActivity.class);
			break;
		case R.id.rl_privacy:
			// The privacy row opens the statistics screen.
			intent = new Intent(mActivity, StatisticsActivity.class);
			break;
		case R.id.ll_setting:
			intent = new Intent(mActivity, SettingActivity.class);
			intent.putExtra("phone", BaseApplication.getInstance().mobile);
			break;
		}
		startActivity(intent);
	}
}

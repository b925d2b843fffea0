/*
 * Shows this month's statistics for the logged-in user. initView binds the text views and creates
 * a Volley queue. loadData then sends doctor.getstatisticsdata with filter "month" and the encoded
 * access token, and shows a progress dialog. On success the counts and fee texts are filled in,
 * code 4 asks the user to log in, and an error shows a toast. The dialog is closed on both the
 * success and error paths, and onDestroy closes it and stops the queue.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.PrivacyBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

public class ThisMonthStatisticsFragment extends Fragment {
	private TextView tv_question_num; // 问题解答数
	private TextView tv_thanks_num;// 获取感谢
	private TextView tv_endorse_num;// 获得点赞数
	private TextView tv_patient_num;// 新增患者数
	private TextView tv_other_fee;// 其他收益
	private TextView tv_earnings_total;// 收益总计
	private TextView tv_patient_invite_num;// 邀请患者就诊数 invitecount
	private TextView tv_patient_des;

	private GsonRequest<PrivacyBean> gsonRequest;
	private RequestQueue requesetQueue;
	private Context mContext;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics, container,
				false);
		initView(view);
		loadData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(mDialog);
		if (requesetQueue != null) {
			requesetQueue.stop();
		}
	}

	private void initView(View view) {
		tv_question_num = (TextView) view.findViewById(R.id.tv_question_num);
		tv_thanks_num = (TextView) view.findViewById(R.id.tv_thanks_num);
		tv_endorse_num = (TextView) view.findViewById(R.id.tv_endorse_num);
		tv_patient_num = (TextView) view.findViewById(R.id.tv_patient_num);
		tv_other_fee = (TextView) view.findViewById(R.id.tv_other_fee);
		tv_earnings_total = (TextView) view
				.findViewById(R.id.tv_earnings_total);
		tv_patient_invite_num = (TextView) view
				.findViewById(R.id.tv_patient_invite_num);
		tv_patient_des = (TextView) view
		.findViewById(R.id.tv_patient_des);
		// The label for the patient count is set in code rather than taken from the layout.
		tv_patient_des.setText("新增患者数");
		mContext = getActivity();
		requesetQueue = Volley.newRequestQueue(mContext);
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// The stored user info must be present, because its access token is read without a null
		// check.
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "doctor.getstatisticsdata");
		params.put("filter", "month");//本月路由
		params.put("accesstoken", URLEncoderUtils.encoder(accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		// The same params go into the URL and are also handed to GsonRequest.
		gsonRequest = new GsonRequest<PrivacyBean>(url, PrivacyBean.class, params,
				loadListener(), errorListener());
		requesetQueue.add(gsonRequest);
		mDialog = ProgressDialogUtils.showDialog(mContext, "正在加载中,请稍等...");
	}

	private Listener<PrivacyBean> loadListener() {
		Listener<PrivacyBean> listener = new Listener<PrivacyBean>() {
			@Override
			public void onResponse(PrivacyBean response) {

				ProgressDialogUtils.Close(mDialog);
				// 根据成功的状态信息做处理
				if (response.code == 1) {
					if (response.data != null) {
						// The numeric counts are turned into strings by concatenation, so setText
						// receives text and not a resource id.
						tv_question_num.setText(response.data.solvedcount + "");
						tv_thanks_num.setText(response.data.usefulcount + "");
						tv_endorse_num.setText(response.data.praisecount + "");
						tv_patient_num.setText(response.data.patientcount + "");
						tv_patient_invite_num
								.setText(response.data.invitecount + "");
						tv_earnings_total.setText(response.data.fee);
						tv_other_fee.setText(response.data.otherfee);
					}
				} else if (response.code == 4) {
					Util.showGoLoginDialog(mContext);
				}
			}
		};
		return listener;
	}

	// 返回失败的时候
	private ErrorListener errorListener() {
		ErrorListener listener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is closed before the toast, so a failed request does not leave the
				// loading dialog on screen.
				ProgressDialogUtils.Close(mDialog);
				ToastUtils.ShowShort(mContext,
						R.string.network_failed);
			}
		};
		return listener;
	}

}

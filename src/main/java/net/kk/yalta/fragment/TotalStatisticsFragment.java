/*
 * Shows a doctor's total statistics. When its view is created, it binds the count and fee labels,
 * sends one Volley request for the "total" figures and shows a progress dialog. The success
 * listener closes the dialog, then fills the labels when the server code is 1, or opens a
 * go-to-login dialog when it is 4. The error listener closes the dialog and shows a
 * network-failure toast. Destroying the fragment closes any open dialog and stops the queue.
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
import com.android.volley.Response;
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

public class TotalStatisticsFragment extends Fragment{
	private Dialog mDialog;
	private GsonRequest<PrivacyBean> gsonRequest;
	private Context mContext;
	private RequestQueue requesetQueue; 
	private TextView tv_question_num,tv_thanks_num,tv_endorse_num,tv_patient_num,tv_other_fee,tv_earnings_total,
					 tv_patient_invite_num,tv_patient_des;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_statistics, container,false);
        // initView must run first, because it sets mContext and creates requesetQueue, and
        // loadData uses both.
        initView(view);
        loadData();
        return view;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the dialog here covers the fragment going away before either listener has closed
		// it. Stopping the queue halts its dispatchers, so no further queued requests are
		// processed.
		ProgressDialogUtils.Close(mDialog);
		if (requesetQueue != null) {
			requesetQueue.stop();
		}
	}

    private void initView(View view){
    	tv_question_num = (TextView) view.findViewById(R.id.tv_question_num);
    	tv_thanks_num = (TextView) view.findViewById(R.id.tv_thanks_num);
    	tv_endorse_num = (TextView) view.findViewById(R.id.tv_endorse_num);
    	tv_patient_num = (TextView) view.findViewById(R.id.tv_patient_num);
    	tv_other_fee = (TextView) view.findViewById(R.id.tv_other_fee);
    	tv_earnings_total = (TextView) view.findViewById(R.id.tv_earnings_total);
    	tv_patient_invite_num = (TextView) view.findViewById(R.id.tv_patient_invite_num);
    	tv_patient_des = (TextView) view.findViewById(R.id.tv_patient_des);
    	tv_patient_des.setText("患者数");  	
    	mContext = getActivity();
    	requesetQueue = Volley.newRequestQueue(mContext);
    }

	private void loadData() {
		//上传请求参数
		Map<String, String> params = new HashMap<String, String>();
		String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("action", "doctor.getstatisticsdata");
		params.put("filter", "total");
		// The token is URL-encoded before it goes into the params, which are used both to build
		// the request URL and as the request's parameters.
		params.put("accesstoken", URLEncoderUtils.encoder(accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		gsonRequest = new GsonRequest<PrivacyBean>(url, PrivacyBean.class, params,loadListener(), errorListener());
		// The request is queued before the dialog is shown. Both listeners close the dialog as
		// their first step, so it is dismissed whatever the response code.
		requesetQueue.add(gsonRequest);
		//显示等待
		mDialog = ProgressDialogUtils.showDialog(mContext, "正在加载中,请稍等...");	
	}

	private Response.Listener<PrivacyBean> loadListener() {
		return new Response.Listener<PrivacyBean>() {
			@Override
			public void onResponse(PrivacyBean response) {
				ProgressDialogUtils.Close(mDialog);
				// A code other than 1 or 4 leaves the labels unchanged and shows no message. Code
				// 1 with null data also changes nothing.
				if (response.code == 1) {
					if (response.data != null) {                         
				    // Appending "" turns each count into text, so a numeric value is shown as a
				    // string instead of going to the setText(int) resource-id overload.
				    tv_question_num.setText(response.data.solvedcount +"");
	                tv_thanks_num.setText(response.data.usefulcount +"");
				    tv_endorse_num.setText(response.data.praisecount +"");
				    tv_patient_num.setText(response.data.patientcount +"");
				    tv_patient_invite_num.setText(response.data.invitecount +"");
			     	tv_earnings_total.setText(response.data.fee);
			     	tv_other_fee.setText(response.data.otherfee);
					}
				} else if(response.code == 4){
				   Util.showGoLoginDialog(mContext);
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(mDialog);
				ToastUtils.ShowShort(mContext, R.string.network_failed);
			}
		};
	}
}

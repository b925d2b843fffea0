/*
 * Fetches a person's treatment or surgery records with Volley and shows them in one MyListView. It
 * follows the same flow as the medication screen: onCreateView builds the views, creates a queue,
 * reads userId from the parent AboutPatientFragment and calls loadData. The success listener
 * replaces the list, while the error listener closes the dialog and shows a toast. Requests are
 * tagged with the fragment so that onDestroyView can cancel them.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.TreatmentAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.TreatmentBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

/**
 * @description 人物治疗或手术列表
 */
public class RelativeTreatmentFragment extends Fragment {
	
	AboutPatientFragment ac;
	String userId = "";
	private TextView tv_no_now;
	private MyListView lv_now_disease;
	private Dialog dialog;
	private TreatmentAdapter current_Adapter;
	private RequestQueue mRequestQueue;
	/**
	 * Handed to the adapter while empty; a successful response replaces the reference with the
	 * server list.
	 */
	private List<TreatmentBean.ChildBean> groupManList_data = new ArrayList<TreatmentBean.ChildBean>();// 主数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.relativetreatmentfragment,
				container, false);
		initView(content);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		ac = (AboutPatientFragment) getParentFragment();
		// Must be read before loadData, which sends it as the "id" parameter.
		userId = ac.userId;
		loadData();
		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the requests tagged in loadData so their callbacks do not run against a
		// destroyed view.
		mRequestQueue.cancelAll(this);
		mRequestQueue.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭由该Fragment开启的Dialog
		ProgressDialogUtils.Close(dialog);
	}

	private void initView(View content) {
		tv_no_now = (TextView) content.findViewById(R.id.tv_no_now);
		TextView tv_first=(TextView)content.findViewById(R.id.tv_first);
		// The heading text is set in code rather than taken from the layout.
		tv_first.setText("治疗或手术");
		lv_now_disease = (MyListView) content.findViewById(R.id.lv_now_disease);
		current_Adapter = new TreatmentAdapter(getActivity(),
				groupManList_data);
		lv_now_disease.setAdapter(current_Adapter);
		View ll_layout=content.findViewById(R.id.ll_layout);
		// This fragment uses only the first list, so the layout's ll_layout block is hidden.
		ll_layout.setVisibility(View.GONE);
	}

	public void loadData() {
		Map<String, String> params = new HashMap<>();
		// The same request shape as the medication screen, but with the treatment.getlist action.
		params.put("action", "treatment.getlist");
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("id", userId);
		params.put("from", "2");
		try {
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<TreatmentBean> gsonRequest = new GsonRequest<TreatmentBean>(
				url, TreatmentBean.class, null, LoadDataListener(),
				DataErrorListener());
		gsonRequest.setTag(this);
		mRequestQueue.add(gsonRequest);
		// Shown after the request is queued; the field lets both listeners and onDestroy close it.
		dialog = ProgressDialogUtils.showDialog(getActivity(), "正在加载信息,请稍等...",
				true);
	}

	private Response.Listener<TreatmentBean> LoadDataListener() {
		return new Response.Listener<TreatmentBean>() {
			@Override
			public void onResponse(TreatmentBean response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if (response.data != null) {
						// If data is null the old list stays; on the first load it is still empty,
						// so the empty label appears.
						groupManList_data = response.data;
						current_Adapter.setData(groupManList_data);
						current_Adapter.notifyDataSetChanged();
					}
					// Example: a success response with an empty data array shows no rows and makes
					// tv_no_now visible.
					if (groupManList_data.size() == 0) {
						tv_no_now.setVisibility(View.VISIBLE);
					}
				} else {
					// Code 4 shows the go-login dialog; any other non-success code does nothing.
					if (response.code == 4) {
						Util.showGoLoginDialog(getActivity());
					}
				}
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
}

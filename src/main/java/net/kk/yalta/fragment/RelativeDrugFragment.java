/*
 * Fetches a person's medication records over HTTP with Volley and splits them into a current list
 * and a past list, each in its own MyListView. onCreateView builds the views and adapters, creates
 * a request queue, takes userId from the parent AboutPatientFragment, and then calls loadData. The
 * success listener sorts entries by type into the two adapters, while the error listener closes
 * the progress dialog and shows a toast. Requests are tagged with the fragment so that
 * onDestroyView can cancel any that are still pending.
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
import net.kk.yalta.adapter.DrugAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.DrugBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

/**
 * @description 人物用药列表（当前与既往）
 */
public class RelativeDrugFragment extends Fragment {

	private MyListView lv_now_disease, lv_pastdisease;
	AboutPatientFragment ac;
	/**
	 * Copied from the parent in onCreateView before loadData runs, and sent as the "id" parameter.
	 */
	String userId = "";
	private TextView tv_no_now, tv_no_his;
	private Dialog dialog;
	private DrugAdapter current_Adapter, has_gone_Adapter;
	private RequestQueue mRequestQueue;
	List<DrugBean.Data> data_list = new ArrayList<DrugBean.Data>();

	/**
	 * These empty lists are handed to the adapters at first; the response listener swaps in server
	 * lists through setData.
	 */
	private List<DrugBean.ChildBean> groupManList_data = new ArrayList<DrugBean.ChildBean>();// 主数据
	private List<DrugBean.ChildBean> has_goneList_data = new ArrayList<DrugBean.ChildBean>();// 主数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.relativedrugfragment,
				container, false);
		initView(content);
		// Each view gets its own queue, which is stopped again in onDestroyView.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		ac = (AboutPatientFragment) getParentFragment();
		userId = ac.userId;
		loadData();
		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancelAll(this) matches the setTag(this) in loadData, so responses that come back after
		// the view is gone are not delivered.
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
		tv_no_his = (TextView) content.findViewById(R.id.tv_no_his);
		lv_now_disease = (MyListView) content.findViewById(R.id.lv_now_disease);
		current_Adapter = new DrugAdapter(getActivity(), groupManList_data);
		lv_now_disease.setAdapter(current_Adapter);

		lv_pastdisease = (MyListView) content.findViewById(R.id.lv_pastdisease);
		has_gone_Adapter = new DrugAdapter(getActivity(), has_goneList_data);
		lv_pastdisease.setAdapter(has_gone_Adapter);
	}

	public void loadData() {
		Map<String, String> params = new HashMap<>();
		params.put("action", "drug.getlist");
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("id", userId);
		params.put("from", "2");
		try {
			// UTF-8 is always supported on Java, so this catch is not reached in practice; the
			// token is URL-encoded before it is put into the query.
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<DrugBean> gsonRequest = new GsonRequest<DrugBean>(url,
				DrugBean.class, null, LoadDataListener(), DataErrorListener());
		gsonRequest.setTag(this);
		mRequestQueue.add(gsonRequest);
		// The handle is kept in a field so both listeners and onDestroy can close this dialog.
		dialog = ProgressDialogUtils.showDialog(getActivity(), "正在加载信息,请稍等...",
				true);
	}

	private Response.Listener<DrugBean> LoadDataListener() {
		return new Response.Listener<DrugBean>() {
			@Override
			public void onResponse(DrugBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 means success and code 4 shows the go-login dialog; any other code is
				// ignored without feedback.
				if (response.code == 1) {
					if (response.data != null) {
						List<DrugBean.Data> data_list = response.data;
						for (DrugBean.Data data_info : data_list) {
							// Type 1 fills the current list and type 2 the past list; other types
							// are skipped, and if a type repeats, the last entry wins.
							if (data_info.type == 1) {
								groupManList_data.clear();
								groupManList_data = data_info.list;
								current_Adapter.setData(groupManList_data);
								current_Adapter.notifyDataSetChanged();
							} else if (data_info.type == 2) {
								has_goneList_data.clear();
								has_goneList_data = data_info.list;
								has_gone_Adapter.setData(has_goneList_data);
								has_gone_Adapter.notifyDataSetChanged();
							}
						}
						// Example: a response with only a type 1 entry of two items shows two
						// current rows, and the past label becomes visible because that list is
						// still empty.
						if (groupManList_data.size() == 0) {
							tv_no_now.setVisibility(View.VISIBLE);
						}
						if (has_goneList_data.size() == 0) {
							tv_no_his.setVisibility(View.VISIBLE);
						}
					}
				} else {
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
				// The application context is used for the toast rather than the activity.
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
}

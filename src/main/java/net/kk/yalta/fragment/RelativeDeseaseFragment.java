/*
 * Shows a patient's diseases in two lists, current (group type 1) and past (group type 2),
 * requested from the server with the disease.getlist action each time the view is created. The
 * patient id comes from the parent AboutPatientFragment, so the fragment only works nested inside
 * one; onCreateView reads that id before loadData sends the request. LoadDataListener replaces
 * each adapter's list with the matching group and reveals a "none" label for any list left empty.
 * DataErrorListener only closes the dialog and shows a toast.
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import net.kk.yalta.adapter.DiseaseAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.DiseaseBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.MyListView;

public class RelativeDeseaseFragment extends Fragment {

	private MyListView lv_now_disease;
	private MyListView lv_pastdisease;
	private DiseaseAdapter current_Adapter;
	private DiseaseAdapter has_gone_Adapter;
	private Dialog dialog;
	private RequestQueue mRequestQueue;
	AboutPatientFragment ac;
	String userId="";
	private TextView tv_no_now;
	private TextView tv_no_his;
	List<DiseaseBean.Data> data_list=new ArrayList<DiseaseBean.Data>();
	/**
	 * Rows of the type-1 group. It starts as the empty list the adapter is built with, and each
	 * matching group in a response replaces it by reference.
	 */
	private List<DiseaseBean.ChildBean> groupManList_data = new ArrayList<DiseaseBean.ChildBean>();
	private List<DiseaseBean.ChildBean> has_goneList_data = new ArrayList<DiseaseBean.ChildBean>();// 过去疾病

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.relativedeseasefragment, container, false);
		initView(content);
		// A new queue is made for every view creation, and onDestroyView stops it when that view
		// goes away.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// The parent must be an AboutPatientFragment, otherwise the cast fails. userId has to be
		// copied before loadData, which sends it as the id parameter.
		ac = (AboutPatientFragment)getParentFragment() ;
		 userId=ac.userId;
		loadData();
		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ProgressDialogUtils.Close(dialog);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	private void initView(View content) {
		tv_no_now = (TextView)content.findViewById(R.id.tv_no_now);
		tv_no_his = (TextView)content.findViewById(R.id.tv_no_his);
		lv_now_disease = (MyListView) content.findViewById(R.id.lv_now_disease);
		current_Adapter = new DiseaseAdapter(getActivity(), groupManList_data);
		lv_now_disease.setAdapter(current_Adapter);
		
		lv_pastdisease = (MyListView) content.findViewById(R.id.lv_pastdisease);
		has_gone_Adapter = new DiseaseAdapter(getActivity(), has_goneList_data);
		lv_pastdisease.setAdapter(has_gone_Adapter);
	}
	public void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "disease.getlist");
		String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
		params.put("id", userId);
		params.put("from", "2");
		try {
			// If encoding throws, the accesstoken parameter is left out and the request is still
			// sent.
			params.put("accesstoken", URLEncoder.encode(token, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		// Passes null instead of the params map, so the request relies on the url that
		// makeRequestV2 built from that map.
		GsonRequest<DiseaseBean> gsonRequest = new GsonRequest<DiseaseBean>(url,
				DiseaseBean.class, null, LoadDataListener(),
				DataErrorListener());
		Log.e("kktest", "disease.getlist");
		mRequestQueue.add(gsonRequest);
		// Volley delivers callbacks on the main thread, so the listeners cannot run before this
		// assignment even though the request is queued first.
		dialog = ProgressDialogUtils.showDialog(getActivity(), "正在加载信息,请稍等...",
				true);
	}

	private Response.Listener<DiseaseBean> LoadDataListener() {
		return new Response.Listener<DiseaseBean>() {

			@Override
			public void onResponse(DiseaseBean response) {
				ProgressDialogUtils.Close(dialog);
				if(response.code==1){
				if (response.data!=null) {
					List<DiseaseBean.Data> data_list = response.data;
					// Groups of any type other than 1 or 2 are skipped. If a type appears twice,
					// the last group of that type wins.
					for (DiseaseBean.Data data_info : data_list) {
						if (data_info.type == 1) { //现有的病
							// clear empties the list the adapter held until now, before the field
							// is pointed at the new group's list.
							groupManList_data.clear();
							groupManList_data = data_info.list;
							current_Adapter.setData(groupManList_data);
							current_Adapter.notifyDataSetChanged();
						}else if (data_info.type == 2) { //过去的病
							has_goneList_data.clear();
							has_goneList_data = data_info.list;
							has_gone_Adapter.setData(has_goneList_data);
							has_gone_Adapter.notifyDataSetChanged();
						}
					}
					// A type missing from the response keeps its previous list, which is empty at
					// first, so its label shows. Nothing here hides a label again.
					if(groupManList_data.size()==0){
						tv_no_now.setVisibility(View.VISIBLE);
					}
					if(has_goneList_data.size()==0){
						tv_no_his.setVisibility(View.VISIBLE);
					}
				}
				}else if(response.code==4){
					// Code 4 shows the login dialog; any other code leaves the lists unchanged.
					Util.showGoLoginDialog(getActivity());
				}
			}
		};
	}


	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				// If the fragment is detached, getActivity is null, so the toast is skipped.
				if (getActivity() == null) {
					return;
				}
				ToastUtils.ShowShort(getActivity().getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
}

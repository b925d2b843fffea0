/*
 * Shows one doctor's profile in a support Fragment. The doctor id comes from the "doctorId"
 * argument, and a Volley request for the mydoctor.getinfo action returns MyDoctorDetailData. That
 * reply fills the text views, the rating bar, the avatar and two lists of hospital names. onAttach
 * must run first so the host Activity is captured as OnCollectListener, which receives the
 * favourite flag. onCreateView calls initView before downloadData because the request queue is
 * created in initView.
 */
package net.kk.yalta.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyDoctorDetailData;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.CircularImage;

public class AboutDoctorFragment extends Fragment{
	/**
	 * Set in onAttach by casting the host Activity. A host that does not implement
	 * OnCollectListener makes onAttach throw ClassCastException.
	 */
	private OnCollectListener mListener;
	private long doctorId;
	/**
	 * Created for each view in initView and stopped in onDestroyView, so a recreated view gets a
	 * fresh queue.
	 */
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private CircularImage ivIcon;
	private TextView tv_name,tv_level,tv_hospital,tv_department,tv_location;
	private LinearLayout ll_send_msg;
	private RatingBar rb_doctor_score;
	private TextView tv_doctor_introduction;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private TextView tv_classid,tv_once_hospital,tv_now_hospital;
	private TextView tv_approval,tv_solvedcount,tv_usefulcount;
	private LinearLayout ll_noworglist,pastorglist;
	private ImageView iv_is_online;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.about_doctor_fragment, container, false);
		// If the key is missing, getLong returns 0, and 0 is then sent as the id.
		doctorId = getArguments().getLong("doctorId");
		//初始化界面
		initView(content);
		//下载数据
		downloadData();
		return content;
	}
	
	//关闭启动对话框
	@Override
	public void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels every request tagged with this fragment, which downloadData tags, so no listener
		// runs against a torn-down view. It then stops the queue's threads.
		mRequestQueue.cancelAll(this);
		mRequestQueue.stop();
	}
	
	//加载UI
	private void initView(View content){
		// The Activity serves as context for creating the queue and for the login dialog shown on
		// code 4.
		mContext = this.getActivity();
		ivIcon = (CircularImage) content.findViewById(R.id.iv_doctor_icon);
		iv_is_online =(ImageView) content.findViewById(R.id.iv_is_online);
		tv_name = (TextView) content.findViewById(R.id.tv_doctor_name);
		tv_level = (TextView) content.findViewById(R.id.tv_doctor_level);
		tv_hospital = (TextView) content.findViewById(R.id.tv_docotor_hospital);
		tv_department = (TextView) content.findViewById(R.id.tv_doctor_department);
		tv_location = (TextView) content.findViewById(R.id.tv_location);
		rb_doctor_score = (RatingBar) content.findViewById(R.id.rb_doctor_score);
		ll_send_msg = (LinearLayout) content.findViewById(R.id.ll_send_msg);
		tv_doctor_introduction = (TextView) content.findViewById(R.id.tv_doctor_introduction);
		tv_classid = (TextView) content.findViewById(R.id.tv_classid);
		tv_now_hospital = (TextView) content.findViewById(R.id.tv_now_hospital);
		tv_once_hospital = (TextView) content.findViewById(R.id.tv_once_hospital);
		ll_noworglist = (LinearLayout) content.findViewById(R.id.noworglist);
		pastorglist = (LinearLayout) content.findViewById(R.id.pastorglist);
		tv_approval =(TextView) content.findViewById(R.id.tv_approval);
		tv_solvedcount = (TextView) content.findViewById(R.id.tv_solvedcount);
		tv_usefulcount = (TextView) content.findViewById(R.id.tv_usefulcount);
		mRequestQueue = Volley.newRequestQueue(mContext);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnCollectListener) activity;
	}
	
	//下载并解析数据
	private void downloadData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "mydoctor.getinfo");
		// The id is sent as a decimal string, so 42L becomes "42".
		params.put("id", doctorId+"");
		params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<MyDoctorDetailData> gsonRequest = new GsonRequest<MyDoctorDetailData>(url,MyDoctorDetailData.class, null, LoadDataListener(), DataErrorListener());
		// The tag lets cancelAll(this) in onDestroyView find this request.
		gsonRequest.setTag(this);
		mRequestQueue.add(gsonRequest);
		// The dialog opens after enqueueing and is closed by whichever listener fires, and again
		// in onDestroy.
		dialog = ProgressDialogUtils.showDialog(getActivity(),"加载中,请稍等...",true);
	}
	
	private Response.Listener<MyDoctorDetailData> LoadDataListener(){
		return new Response.Listener<MyDoctorDetailData>() {
			@Override
			public void onResponse(MyDoctorDetailData response) {
				ProgressDialogUtils.Close(dialog);
				// Code 1 fills the view and code 4 asks the user to log in. Any other code only
				// closes the dialog and leaves the view unchanged.
				if (response.code == 1) {
					dispose(response);
				} else if (response.code == 4) {
					Util.showGoLoginDialog(mContext);
				}
			}
		};
	}
	
	//数据返回处理并设置
	protected void dispose(MyDoctorDetailData response) {
		// dispose reads response.data, province and both lists without null checks, so all of them
		// must be present.
		mListener.setCollect(response.data.isfavorite);
		imageLoader.displayImage(response.data.avator, ivIcon, DisplayOptions.getOption());
		
		if (response.data.online) {
			iv_is_online.setVisibility(View.VISIBLE);
		} else {
			iv_is_online.setVisibility(View.GONE);
		}
		
		tv_classid.setText(response.data.certificatecode);
		tv_name.setText(response.data.name);
		tv_level.setText(response.data.levelname);
		tv_hospital.setText(response.data.hospital);
		tv_department.setText(response.data.dept);
		// When province equals city, only one is shown: "A" and "A" gives "A", while "A" and "B"
		// gives "A,B".
		if (response.data.province.equals(response.data.city)) {
			tv_location.setText(response.data.province);
		} else {
			tv_location.setText(response.data.province+","+response.data.city);
		}
		rb_doctor_score.setNumStars(5);
		// Maps a score out of 100 onto five stars, so 80 becomes 4.0 and 50 becomes 2.5.
		rb_doctor_score.setRating((response.data.score/(float)100)*5);
		tv_doctor_introduction.setText(response.data.introducetext);
		
		tv_approval.setText(response.data.praisecount+"");//表扬
		tv_solvedcount.setText(response.data.solvedcount+"");//解决
		tv_usefulcount.setText(response.data.usefulcount+"");//有用
		
		// Clearing first keeps rows from doubling if dispose runs again on the same view.
		ll_noworglist.removeAllViews();
		int i;
		for (i = 0; i < response.data.hospitallist.size(); i++) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setPadding(dip2px(20), 0, 0, 0);
			textView.setText(response.data.hospitallist.get(i).hospitalName);
			textView.setLayoutParams(lp);
			ll_noworglist.addView(textView);
		}
		
		pastorglist.removeAllViews();
		for (i = 0; i < response.data.everhospitaldeptlist.size(); i++) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setPadding(dip2px(20), 0, 0, 0);
			textView.setText(response.data.everhospitaldeptlist.get(i).hospitalname);
			textView.setLayoutParams(lp);
			pastorglist.addView(textView);
		}
	}
	
	/**
	 * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
	 * which rounds to nearest. For example, 20dp at density 1.33 gives 26.6 plus 0.5, which is
	 * 27.1, so 27.
	 */
	public int dip2px(int dip){
		float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
	}

	private Response.ErrorListener DataErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				// On failure only a toast appears, and the view keeps its empty layout.
				ToastUtils.ShowShort(getActivity().getApplicationContext(), R.string.network_failed);
			}
		};
	}

	//设置收藏Activity交互
	public interface OnCollectListener{
		/**
		 * Called once per successful reply with the doctor's favourite flag.
		 */
		void setCollect(boolean isCollect);
	}
}

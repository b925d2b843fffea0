/*
 * Shows consultation cases as rows and turns each case's status code into badge labels, a hint
 * line and either a reply or a report button. Data is appended with addData and dropped with
 * clear, which also empties mRemoved, the set of positions whose unread badge was dragged away.
 * Dragging a badge off or pressing reply sends an "ask.setchatinforead" request for the case
 * through one lazily created Volley queue, sharing the params, url and gsonRequest fields; replies
 * go to loadListener and failures to errorListener. Reply then opens ChatActivity, and the check
 * button opens AnalysisReportActivity, both keyed by the case id.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.AnalysisReportActivity;
import net.kk.yalta.activity.AndPatientAdvisoryActivity;
import net.kk.yalta.activity.ChatActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AndPatientAdvBean;
import net.kk.yalta.bean.SmallRedPointBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.qrcode.GooViewListener;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

/**
 * 咨询界面适配器
 */
public class AndPatientAdvAdapter extends BaseAdapter {
	private static final String tag = "AndPatientAdv";
	private ArrayList<AndPatientAdvBean.AdvPatientList> mData = new ArrayList<AndPatientAdvBean.AdvPatientList>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private RequestQueue mRequestQueue; 
	private GsonRequest< SmallRedPointBean> gsonRequest;
	private Map<String, String> params;
	private String url;
	/**
	 * Holds list positions, not case ids, whose unread badge was dragged away; getView hides the
	 * badge for these, and only clear empties the set.
	 */
	HashSet<Integer> mRemoved = new HashSet<Integer>();
	
	private int teamNotifyCount = 0;
	
	public AndPatientAdvAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();
	}

	/**
	 * Empties mRemoved along with the data, since its positions would otherwise apply to the next
	 * list.
	 */
	public void clear() {
		mData.clear();
		mRemoved.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces, so earlier rows keep their positions and their mRemoved
	 * entries still match them.
	 */
	public void addData(ArrayList<AndPatientAdvBean.AdvPatientList> item) {
		mData.addAll(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public AndPatientAdvBean.AdvPatientList getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		AndPatientAdvBean.AdvPatientList adv_list = mData.get(position);
		String image = adv_list.imageurl;
		String dept_name = adv_list.deptname;
		String description = adv_list.description;
		String time = DataFormatUtils.timeToReverseData(adv_list.time);
		int status = adv_list.status;
		String nickname = adv_list.nickname;
		String fmnickname = adv_list.fmnickname;
		int fmid = adv_list.fmid;
		int unread = adv_list.unread;
		boolean isreported=adv_list.isreported;
		
		// serverTime minus the case time, divided by 1000, gives seconds; for example a gap of
		// 3,725,000 gives scond 3725, sec 5 and min 62, and further below hour_poor 2 and hours 1.
		long scond = (AndPatientAdvisoryActivity.serverTime-adv_list.time)/1000;
		long sec =scond%60;
		long min = (scond-sec)/60;
		
		final ViewHolder holder;
		
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.and_patient_adv_adapter, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView mUnreadView = holder.point;
			
		// This visibility can be overridden below: rows with nothing unread and status 11 rows
		// hide the badge.
		mUnreadView.setVisibility((mRemoved.contains(position) ? View.GONE : View.VISIBLE));
		mUnreadView.setText(unread + "");
		mUnreadView.setTag(position);

		if(adv_list.isreasked){
			holder.tv_referral.setVisibility(View.VISIBLE);
		}else
			holder.tv_referral.setVisibility(View.GONE);
		
		// The drag listener is attached only when there is something unread to dismiss.
		if (unread > 0) {
			//对未读条数进行拖动删除的触摸监听
			GooViewListener mGooListener = new GooViewListener(mContext,
					mUnreadView) {

				@Override
				public void onDisappear(PointF mDragCenter) {
					super.onDisappear(mDragCenter);
					mRemoved.add(position);
						
					String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
					params = new HashMap<String, String>();
					params.put("action", "ask.setchatinforead");
					params.put("id", mData.get(position).caseid+"");
					params.put("accesstoken",URLEncoderUtils.encoder(accesstoken));
					url = UrlBuilder.getInstance().makeRequestV2(params);
					gsonRequest = new GsonRequest<SmallRedPointBean>(url, SmallRedPointBean.class, params, loadListener(),errorListener());
					// The queue is created on first use and reused by every later request from
					// this adapter.
					if (mRequestQueue == null)
						mRequestQueue = Volley.newRequestQueue(mContext);
					mRequestQueue.add(gsonRequest);
					notifyDataSetChanged();
				}

				@Override
				public void onReset(boolean isOutOfRange) {
					super.onReset(isOutOfRange);
					notifyDataSetChanged();
				}
			};

			mUnreadView.setOnTouchListener(mGooListener);
		} else {
			mUnreadView.setVisibility(View.GONE);
		}

		holder.patient_name.setText(nickname);
		holder.clan_name.setText(fmnickname);
		holder.details.setText(description);
		holder.tv_disease_name.setText(dept_name);
		holder.quiz_time.setText(time);
		imageLoader.displayImage(image, holder.user_head);
		holder.submit_problem.setVisibility(View.GONE);
		holder.tv_sec.setVisibility(View.GONE);
		holder.rl_hint.setVisibility(View.VISIBLE);
		long hour_poor = min%60;
		long hours = (min-hour_poor)/60;
		
		// An empty family nickname means the case belongs to the user, shown as "自己"; fmnickname
		// must not be null here or equals throws.
		if(fmnickname.equals(""))
			holder.clan_name.setText("自己");
		
		// Statuses 3 to 11 are handled; any other code leaves these views as the recycled row last
		// had them, apart from the defaults set above.
		switch (status) {
		
		case 3://未回复
			holder.no_reply.setText("未回复");
			holder.no_reply.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.no_reply.setVisibility(View.VISIBLE);
			holder.just_reply.setVisibility(View.GONE);
			holder.yet_solve.setVisibility(View.GONE);
			holder.tv_hint.setText("用户正在等待您的回复");
			holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.btn_reply.setVisibility(View.VISIBLE);
			holder.btn_ckeck.setVisibility(View.GONE);
			break;
		// Same as status 3, except unread messages change the hint to say the patient has added
		// information, in the news colour.
		case 4://待回复
			holder.no_reply.setText("待回复");
			holder.no_reply.setVisibility(View.VISIBLE);
			holder.just_reply.setVisibility(View.GONE);
			holder.yet_solve.setVisibility(View.GONE);
			holder.no_reply.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tv_hint.setText("用户正在等待您的回复");
			holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.btn_reply.setVisibility(View.VISIBLE);
			holder.btn_ckeck.setVisibility(View.GONE);
			if(unread>0){
				holder.tv_hint.setText(nickname+"有补充");
				holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.news));
			}
			break;
		// The "未评价" hint is set only when unread is exactly 1; otherwise tv_hint keeps its earlier
		// text.
		case 10://未评价
			if(unread==1){
				holder.tv_hint.setText("未评价");
				holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.news));
			}
			holder.no_reply.setVisibility(View.GONE);
			holder.just_reply.setVisibility(View.GONE);
			holder.yet_solve.setVisibility(View.VISIBLE);
			if(!isreported){				
				holder.btn_ckeck.setVisibility(View.GONE);
			}else
				holder.btn_ckeck.setVisibility(View.VISIBLE);
			holder.btn_reply.setVisibility(View.GONE);
			break;
		// With nothing unread the hint area becomes INVISIBLE, which unlike GONE keeps its space
		// in the layout.
		case 5:
		case 6:
		case 8:
		case 9:
			holder.no_reply.setVisibility(View.GONE);
			holder.just_reply.setVisibility(View.VISIBLE);
			holder.yet_solve.setVisibility(View.GONE);
			holder.btn_reply.setVisibility(View.VISIBLE);
			holder.btn_ckeck.setVisibility(View.GONE);
			if(unread>0){
				holder.tv_hint.setText(nickname+"有新消息");
				holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.news));
			}
			else{
				holder.tv_hint.setText("");
				holder.rl_hint.setVisibility(View.INVISIBLE);
			}
			break;
		case 7://已出分析报告
			holder.no_reply.setVisibility(View.GONE);
			holder.just_reply.setVisibility(View.GONE);
			holder.yet_solve.setVisibility(View.VISIBLE);
			if(!isreported){				
				holder.btn_ckeck.setVisibility(View.GONE);
			}else
				holder.btn_ckeck.setVisibility(View.VISIBLE);
			holder.btn_reply.setVisibility(View.GONE);
			holder.tv_hint.setText("我已做出分析报告");
			break;
		// Rated cases hide the unread badge whatever the unread count.
		case 11://已评价
			holder.tv_hint.setText("已评价");
			holder.tv_hint.setTextColor(mContext.getResources().getColor(R.color.news));
			holder.no_reply.setVisibility(View.GONE);
			holder.just_reply.setVisibility(View.GONE);
			holder.yet_solve.setVisibility(View.VISIBLE);
			if(!isreported){				
				holder.btn_ckeck.setVisibility(View.GONE);
			}else
				holder.btn_ckeck.setVisibility(View.VISIBLE);
			holder.btn_reply.setVisibility(View.GONE);
			holder.point.setVisibility(View.GONE);
			break;
		}
		
		// Marks the case read on the server before opening the chat, with the same request a badge
		// dismissal sends.
		holder.btn_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
				params = new HashMap<String, String>();
				params.put("action", "ask.setchatinforead");
				params.put("id", mData.get(position).caseid+"");
				params.put("accesstoken",URLEncoderUtils.encoder(accesstoken));
				url = UrlBuilder.getInstance().makeRequestV2(params);
				gsonRequest = new GsonRequest<SmallRedPointBean>(url, SmallRedPointBean.class, params, loadListener(),errorListener());
				if (mRequestQueue == null)
					mRequestQueue = Volley.newRequestQueue(mContext);
				mRequestQueue.add(gsonRequest);
				
				Intent intent=new Intent(mContext,ChatActivity.class);
				int fuid;
				// For the user's own case (empty fmnickname) the id comes from the hosting
				// Activity's "userid" extra, defaulting to 0, so mContext must then be an Activity
				// started with extras; otherwise it is the family member's fmid.
				if(adv_list.fmnickname.equals("")){
					 fuid=((Activity)mContext).getIntent().getExtras().getInt("userid",0);
				}else{
					 fuid=mData.get(position).fmid;
				}
				// ChatActivity receives the nickname plus the case id twice, as the String "id"
				// and the int "caseid".
				Bundle bundle=new Bundle();
				bundle.putString("nickname", nickname);
				bundle.putString("id", String.valueOf(mData.get(position).caseid));
				bundle.putInt("caseid",mData.get(position).caseid);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				
				// Zeroes the badge text at once instead of waiting for the server reply.
				holder.point.setText(String.valueOf(0));
			}
		});
		
		// Passes the case id as the String extra "patientId".
		holder.btn_ckeck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,AnalysisReportActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("patientId", mData.get(position).caseid+"");
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Each call makes a new listener; every request failure shows the network_failed toast on the
	 * application context.
	 */
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtils.ShowShort(
						mContext.getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
	
	public Response.Listener<SmallRedPointBean> loadListener() {
		return new Response.Listener<SmallRedPointBean>() {
			@Override
			public void onResponse(SmallRedPointBean response) {

				// Only code 4 acts, opening the login dialog; 1, 2 and any other code are ignored.
				switch (response.code) {
				case 1:
					break;
				case 4:

					Util.showGoLoginDialog(mContext);
					break;
				case 2:

					break;
				}
				
			}
		};
	}

	
	/**
	 * Looks up the row's views once and stores itself as the row's tag, which is how getView
	 * recovers it from a recycled convertView.
	 */
	private class ViewHolder {
		private TextView tv_disease_name;
		private TextView again_examine;
		private TextView patient_name;
		private TextView clan_name;
		private TextView by;
		private TextView details;
		private TextView problem;
		private TextView quiz_time;
		private TextView no_reply;
		private TextView yet_solve;
		private TextView just_reply;
		private Button btn_ckeck;
		private TextView tv_referral;
		private TextView submit_problem;
		private TextView tv_sec;
		private TextView point;
		private Button btn_reply;
		private TextView tv_hint;
		private ImageView user_head;
		private RelativeLayout rl_hint;
		
		
		public ViewHolder(View convertView) {
			tv_disease_name=(TextView) convertView.findViewById(R.id.tv_disease_name);
			again_examine=(TextView) convertView.findViewById(R.id.again_examine);
			patient_name=(TextView) convertView.findViewById(R.id.patient_name);
			clan_name=(TextView) convertView.findViewById(R.id.clan_name);
			by=(TextView) convertView.findViewById(R.id.by);
			problem=(TextView) convertView.findViewById(R.id.problem);
			quiz_time=(TextView) convertView.findViewById(R.id.quiz_time);
			no_reply =(TextView) convertView.findViewById(R.id.no_reply);
			yet_solve =(TextView) convertView.findViewById(R.id.yet_solve);
			just_reply =(TextView) convertView.findViewById(R.id.just_reply);
			btn_ckeck =(Button) convertView.findViewById(R.id.btn_ckeck);
			tv_referral =(TextView) convertView.findViewById(R.id.tv_referral);
			submit_problem =(TextView) convertView.findViewById(R.id.submit_problem);
			tv_sec=(TextView) convertView.findViewById(R.id.tv_sec);
			details=(TextView) convertView.findViewById(R.id.details);
			point=(TextView) convertView.findViewById(R.id.tv_points);
			tv_hint=(TextView) convertView.findViewById(R.id.tv_hint);
			btn_reply=(Button) convertView.findViewById(R.id.btn_reply);
			rl_hint=(RelativeLayout)convertView.findViewById(R.id.rl_hint);
			user_head =(ImageView) convertView.findViewById(R.id.user_head);
			convertView.setTag(this);
		}
	}

}

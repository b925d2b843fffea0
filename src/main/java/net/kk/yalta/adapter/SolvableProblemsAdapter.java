/*
 * Binds a list of open patient questions to rows that show the asker, department, description and
 * the time elapsed since the question was asked, measured against QuestionFragment.serverTime.
 * Each row's reply button checks the application's accepting status, and if it is on, asks for
 * confirmation and then sends an "ask.acceptnew" request through Volley. The id and nickname of
 * the accepted entry are kept in fields between the click and the response, and a successful
 * response opens ChatActivity with them. Response codes 3 and 4 lead to a toast or a login dialog
 * instead.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import net.kk.yalta.activity.ChatActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.OrderReceiveBean;
import net.kk.yalta.bean.QuestionBean;
import net.kk.yalta.fragment.QuestionFragment;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.AlertDialog;

public class SolvableProblemsAdapter extends BaseAdapter implements OnClickListener {

	private Context mContext;
	/**
	 * The list is replaced by setData and grown by addData; getView, getItemId and the accept
	 * handler all index it by the row position.
	 */
	private ArrayList<QuestionBean.EntryList> mData = new ArrayList<QuestionBean.EntryList>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private GsonRequest<OrderReceiveBean> gsonRequest;
	private Map<String, String> params;
	private RequestQueue requestQueue;
	private String url;
	/**
	 * caseId and nick_Name are written by the accept handler just before the request is queued and
	 * read by loadListener when the response arrives, so they always hold the values of the most
	 * recently sent accept.
	 */
	private int caseId;
	private String nick_Name;
	private int id;

	HashSet<Integer> mRemoved = new HashSet<Integer>();

	public SolvableProblemsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * Keeps the caller's list itself, not a copy, so a later addData appends into that same list.
	 */
	public void setData(ArrayList<QuestionBean.EntryList> datas) {
		mData = datas;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<QuestionBean.EntryList> datas) {
		mData.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public QuestionBean.EntryList getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the question's own id as the row id, not its position.
		return mData.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		QuestionBean.EntryList entryList = mData.get(position);
		String time = DataFormatUtils.timeToReverseData(entryList.time);
		String daptName = entryList.deptname;

		String fm_Name = entryList.fmnickname;
		int id = entryList.id;

		String image = entryList.imageurl;
		// The row's name is kept local. The accept handler stores the clicked entry's name in the
		// field before sending, so the chat screen gets that entry's name.
		String nick_Name = entryList.nickname;
		boolean isself = entryList.isself;
		String title = entryList.description;
		// 距提问时间的秒数、余秒和分钟数
		long s = (QuestionFragment.serverTime - entryList.time) / 1000l;
		long s1 = s % 60l;
		long m = (s - s1) / 60l;
		
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as a tag, set in the ViewHolder
		// constructor; only a freshly inflated row builds one.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.and_patient_adv_adapter,
					null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		// Every branch below must set visibility and colour explicitly, because a recycled row
		// keeps whatever the previous position left.
		viewHolder.point.setVisibility(View.GONE);

		imageLoader.displayImage(image, viewHolder.user_head);
		viewHolder.tv_disease_name.setText(daptName);

		viewHolder.patient_name.setText(nick_Name);
		viewHolder.quiz_time.setText(time);
		viewHolder.details.setText(title);
		viewHolder.tv_hint.setText("用户正在等待您的回复");
		viewHolder.tv_hint.setTextColor(Color.GRAY);

		if (isself) {
			viewHolder.clan_name.setText("自己");
		} else {
			viewHolder.clan_name.setText(fm_Name);
		}

		// h1 is the minutes left over within the hour and h the whole hours; for example 3725
		// seconds gives s1 = 5, m = 62, h1 = 2 and h = 1, shown as 1 hour, 2 minutes, 5 seconds.
		long h1 = m % 60l;
		long h = (m - h1) / 60l;

		// Reset to visible first, since a recycled row may have hidden the hour views in an
		// earlier branch.
		viewHolder.tv_hour.setVisibility(View.VISIBLE);
		viewHolder.tv_hour_num.setVisibility(View.VISIBLE);

		// From 24 up to 719 hours only a day count is shown in tv_sec, which stays visible while
		// the other time views are hidden; 90000 seconds gives h = 25 and 25 / 24 = 1 day.
		if (h >= 24l && h < 720l) {
			// 一个时间超过一天之后
			viewHolder.tv_hour.setVisibility(View.GONE);
			viewHolder.tv_hour_num.setVisibility(View.GONE);
			viewHolder.tv_minute.setVisibility(View.GONE);
			viewHolder.tv_minute_num.setVisibility(View.GONE);
			viewHolder.tv_sec_num.setVisibility(View.GONE);
			
			viewHolder.tv_sec.setText(h / 24l + "天前");
			viewHolder.tv_sec.setTextColor(Color.RED);

		} else if (h >= 720l) {
			// 一个时间超过一个月之后
			viewHolder.tv_hour.setVisibility(View.GONE);
			viewHolder.tv_hour_num.setVisibility(View.GONE);
			viewHolder.tv_minute.setVisibility(View.GONE);
			viewHolder.tv_minute_num.setVisibility(View.GONE);
			viewHolder.tv_sec_num.setVisibility(View.GONE);
			
			// At 720 hours (30 days) or more, the text is fixed and no longer grows with the
			// elapsed time.
			viewHolder.tv_sec.setText( "1个月前");
			viewHolder.tv_sec.setTextColor(mContext.getResources()
					.getColor(R.color.red));

		} else {

			// Under one hour the hour views are hidden and only minutes and seconds are shown; a
			// negative difference, with serverTime older than the entry's time, also ends up here.
			if (h <= 0l) {
				viewHolder.tv_hour.setVisibility(View.GONE);
				viewHolder.tv_hour_num.setVisibility(View.GONE);

				viewHolder.tv_minute_num.setText(h1 + "");
				viewHolder.tv_sec_num.setText(s1 + "");
				viewHolder.tv_sec.setText("秒");
				viewHolder.tv_sec
						.setTextColor(mContext.getResources().getColor(R.color.black));

				viewHolder.tv_minute.setVisibility(View.VISIBLE);
				viewHolder.tv_minute_num.setVisibility(View.VISIBLE);
				viewHolder.tv_sec.setVisibility(View.VISIBLE);
				viewHolder.tv_sec_num.setVisibility(View.VISIBLE);
				
				
			} else {
				// Between 1 and 23 hours all three units are shown, and every time view is made
				// visible again for rows that were recycled from the day or month branches.
				viewHolder.tv_hour_num.setText(h + "");
				viewHolder.tv_minute_num.setText(h1 + "");
				viewHolder.tv_sec_num.setText(s1 + "");
				viewHolder.tv_sec.setText("秒");
				viewHolder.tv_sec
						.setTextColor(mContext.getResources().getColor(R.color.black));

				viewHolder.tv_hour.setVisibility(View.VISIBLE);
				viewHolder.tv_hour_num.setVisibility(View.VISIBLE);
				viewHolder.tv_minute.setVisibility(View.VISIBLE);
				viewHolder.tv_minute_num.setVisibility(View.VISIBLE);
				viewHolder.tv_sec.setVisibility(View.VISIBLE);
				viewHolder.tv_sec_num.setVisibility(View.VISIBLE);

			}
		}

		// 未处于接单状态时提示，否则弹出接单确认
		viewHolder.btn_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only status 1 lets the doctor accept; any other value shows the not-accepting
				// dialog instead of the confirmation.
				if(BaseApplication.getInstance().getStatus() != 1){
					
					Util.showNoAccpetDialog(mContext);
					
				}else{
					
					showDialog(position);
					
				}

			}
		});

		return convertView;
	}

	/**
	 * The confirm button is the one passed as the negative button; the positive button's listener
	 * is empty, so choosing it sends nothing.
	 */
	private void showDialog(final int position){
		new AlertDialog(mContext).builder().setTitle("\n您确定接单，回复此问题？")
		.setMsg(" ")
		.setCancelable(true)
		.setPositiveButton("暂不接单",
				new OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				})
		.setNegativeButton("接单",
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						// 在这里进行接单
						params = new HashMap<String, String>();
						String accesstoken = BaseApplication.getInstance()
								.getUserInfoBean().accesstoken;
						params.put("action", "ask.acceptnew");
						params.put("accesstoken", accesstoken);
						// The position captured by getView is used to read the entry again here,
						// so it must still match the same question when the button is pressed.
						params.put("id", mData.get(position).id + "");
						// Stored in fields so that loadListener, which receives only the response
						// bean, can pass the case id and nickname on to the chat screen.
						caseId = mData.get(position).id;
						nick_Name = mData.get(position).nickname;

						// The URL is built from the same params map that is also passed into the
						// GsonRequest.
						url = UrlBuilder.getInstance()
								.makeRequestV2(params);
						gsonRequest = new GsonRequest<OrderReceiveBean>(
								url, OrderReceiveBean.class, params,
								loadListener(), errorListener());

						// The request queue is created once and reused for every accept.
						if (requestQueue == null) {
							requestQueue = Volley.newRequestQueue(mContext);
						}
						requestQueue.add(gsonRequest);

					}
				}).show();
		
	}
	/**
	 * Handles only codes 1, 3 and 4; any other code is silently ignored.
	 */
	private Response.Listener<OrderReceiveBean> loadListener() {
		return new Response.Listener<OrderReceiveBean>() {

			@Override
			public void onResponse(OrderReceiveBean orderReceiveBean) {
				if (orderReceiveBean.code == 1) {

					Toast.makeText(mContext, orderReceiveBean.msg,
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(mContext, ChatActivity.class);
					// The case id is sent twice, once as a String under "id" and once as an int
					// under "caseId", together with the asker's nickname.
					intent.putExtra("id", String.valueOf(caseId));

					intent.putExtra("caseId", caseId);
					intent.putExtra("que_name", nick_Name);

					System.out.println("````````````" + caseId);

					Util.logErro("kktest", caseId + "............");
					mContext.startActivity(intent);

				} else if (orderReceiveBean.code == 3) {
					Toast.makeText(mContext, orderReceiveBean.msg,
							Toast.LENGTH_SHORT).show();
				} else if (orderReceiveBean.code == 4) {
					
					// Code 4 leads to the login dialog instead of opening the chat.
					Util.showGoLoginDialog(mContext);
					
				}

			}

		};
	}

	/**
	 * Any Volley failure, whatever its cause, shows the same network-failed toast, using the
	 * application context.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtils.ShowShort(
						mContext.getApplicationContext(),
						R.string.network_failed);

			}

		};
	}

	@Override
	public void onClick(View arg0) {


	}

	/**
	 * Looks up each row's views once when the row is inflated; several of the fields are only
	 * looked up here and never bound in getView.
	 */
	private class ViewHolder {

		private TextView again_examine;
		private TextView patient_name;
		private TextView clan_name;
		private TextView by;
		private TextView problem;
		private TextView tv_disease_name;
		private TextView quiz_time;
		private TextView no_reply;
		private TextView yet_solve;
		private TextView just_reply;
		private TextView submit_problem;
		private TextView tv_sec;
		private TextView tv_sec_num;
		private TextView tv_minute;
		private TextView tv_minute_num;
		private TextView details;
		private TextView tv_hint;
		private TextView btn_reply;
		private RelativeLayout rl_hint;
		private ImageView user_head;
		private TextView tv_hour_num;
		private TextView tv_hour;
		private TextView point;

		public ViewHolder(View convertView) {

			tv_disease_name = (TextView) convertView
					.findViewById(R.id.tv_disease_name);
			again_examine = (TextView) convertView
					.findViewById(R.id.again_examine);
			patient_name = (TextView) convertView
					.findViewById(R.id.patient_name);
			clan_name = (TextView) convertView.findViewById(R.id.clan_name);
			by = (TextView) convertView.findViewById(R.id.by);
			problem = (TextView) convertView.findViewById(R.id.problem);
			quiz_time = (TextView) convertView.findViewById(R.id.quiz_time);
			no_reply = (TextView) convertView.findViewById(R.id.no_reply);
			yet_solve = (TextView) convertView.findViewById(R.id.yet_solve);
			just_reply = (TextView) convertView.findViewById(R.id.just_reply);
			submit_problem = (TextView) convertView
					.findViewById(R.id.submit_problem);
			tv_sec = (TextView) convertView.findViewById(R.id.tv_sec);
			tv_sec_num = (TextView) convertView.findViewById(R.id.tv_sec_num);
			tv_minute = (TextView) convertView.findViewById(R.id.tv_minute);
			tv_minute_num = (TextView) convertView
					.findViewById(R.id.tv_minute_num);

			details = (TextView) convertView.findViewById(R.id.details);
			point = (TextView) convertView.findViewById(R.id.tv_points);
			tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			btn_reply = (TextView) convertView.findViewById(R.id.btn_reply);
			rl_hint = (RelativeLayout) convertView.findViewById(R.id.rl_hint);
			user_head = (ImageView) convertView.findViewById(R.id.user_head);
			tv_hour_num = (TextView) convertView.findViewById(R.id.tv_hour_num);
			tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);

			// Applied once per inflated row, so reused rows keep this background without it being
			// set again in getView.
			no_reply.setBackgroundResource(R.drawable.patient_state_blue);
			// The tag is what getView reads back when it is handed a recycled convertView.
			convertView.setTag(this);
		}
	}

}

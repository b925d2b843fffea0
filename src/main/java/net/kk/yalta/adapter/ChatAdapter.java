/*
 * Binds the rows of a chat thread from a ChatBean.Data: each entry in mData.list becomes a row
 * whose layout sections are shown or hidden by the entry's type. Type 1 is a message placed on one
 * side by usertype and shown as text or image by inputtype. Type 3 is a card with a running timer,
 * type 4 opens a report, and types 100 and 2 are text cards. getView inflates a new row on every
 * call, so nothing carries over between rows except the clock offset in pasttime. Clicks start
 * other activities with values taken from the entry or from mData.userinfo.
 */
package net.kk.yalta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.kk.yalta.R;
import net.kk.yalta.activity.AnalysisReportActivity;
import net.kk.yalta.activity.OriImageActivity;
import net.kk.yalta.activity.PatientDetailActivity;
import net.kk.yalta.activity.PatientHealthyActivity;
import net.kk.yalta.bean.ChatBean;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.view.CircularImage;

@SuppressLint("ViewHolder")
public class ChatAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private ChatBean.Data mData;
	/**
	 * Offset in ms between this device's clock and the server's, taken on the first type 3 row. A
	 * value of 0 means not yet taken, so an offset of exactly 0 is measured again on each such
	 * row.
	 */
	long pasttime;
   private int id;
	public ChatAdapter(Context context,int id) {
		mContext = context;
		this.id = id;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do that for the list to show the new
	 * data.
	 */
	public void setData(ChatBean.Data data) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		// Returns 0 until setData supplies data, so the list stays empty instead of reading a null
		// mData.
		return mData != null ? mData.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatBean.ChatItem chatBean = mData.list.get(position);
		// A new holder and row are built on each call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed. The holder is still stored as the tag.
		final ViewHolder viewHolder = new ViewHolder();

		final View showView = View.inflate(mContext, R.layout.listview_item,
				null);
		viewHolder.ll_answer = (LinearLayout) showView.findViewById(R.id.ll_answer);
		viewHolder.tv_answer_text = (TextView) showView
				.findViewById(R.id.tv_answer_text);
		viewHolder.iv_answer_image = (ImageView) showView
				.findViewById(R.id.iv_answer_image);
		viewHolder.rl_answer = (RelativeLayout) showView
				.findViewById(R.id.rl_answer);
		viewHolder.cover_user_answerself = (CircularImage) showView
				.findViewById(R.id.cover_user_answerself);
		viewHolder.ll_asker = (LinearLayout) showView.findViewById(R.id.ll_asker);
		viewHolder.tv_asker_text = (TextView) showView
				.findViewById(R.id.tv_asker_text);
		viewHolder.iv_asker_image = (ImageView) showView
				.findViewById(R.id.iv_asker_image);
		viewHolder.rl_asker = (RelativeLayout) showView
				.findViewById(R.id.rl_asker);
		viewHolder.cover_user_myself = (CircularImage) showView
				.findViewById(R.id.cover_user_myself);
		viewHolder.rl_helpanswer = (RelativeLayout) showView
				.findViewById(R.id.rl_helpanswer);
		viewHolder.tv_helpanswer_text = (TextView) showView
				.findViewById(R.id.tv_helpanswer_text);
		viewHolder.tv_helpanswer_image = (TextView) showView
				.findViewById(R.id.tv_helpanswer_image);
		viewHolder.cover_user_helpanswerself = (CircularImage) showView
				.findViewById(R.id.cover_user_helpanswerself);
		viewHolder.chronometer = (Chronometer) showView
				.findViewById(R.id.chronometer);
		viewHolder.rl_complete = (RelativeLayout) showView
				.findViewById(R.id.rl_complete);
		viewHolder.view = showView.findViewById(R.id.view);
		viewHolder.tv_text_one = (TextView) showView
				.findViewById(R.id.tv_text_one);
		viewHolder.tv_text_two = (TextView) showView
				.findViewById(R.id.tv_text_two);
		viewHolder.view_four = showView.findViewById(R.id.view_four);
		viewHolder.ll_helpanswer = (LinearLayout) showView
				.findViewById(R.id.ll_helpanswer);
		showView.setTag(viewHolder);
		// Runs for every row. When isdoctorreplied is 1, rl_complete and view are hidden;
		// otherwise they are shown. tv_text_one and tv_text_two are hidden in both cases. Types
		// 100 and 2 hide rl_complete again further down.
		if (mData.isdoctorreplied == 1) {
			viewHolder.rl_complete.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.tv_text_one.setVisibility(View.GONE);
			viewHolder.tv_text_two.setVisibility(View.GONE);
		} else {
			viewHolder.rl_complete.setVisibility(View.VISIBLE);
			viewHolder.view.setVisibility(View.VISIBLE);
			viewHolder.tv_text_one.setVisibility(View.GONE);
			viewHolder.tv_text_two.setVisibility(View.GONE);
		}
		// Only type values 1, 2, 3, 4 and 100 are handled. Any other type leaves the sections at
		// the layout's default visibility.
		if (chatBean.type == 1) {
			viewHolder.rl_helpanswer.setVisibility(View.GONE);
			// usertype 1 puts the message in the answer section and usertype 3 in the asker
			// section. inputtype 1 shows inputcontent.text, and inputtype 2 loads inputcontent.src
			// as an image.
			if (chatBean.data.usertype == 1) {
				viewHolder.rl_asker.setVisibility(View.GONE);
				viewHolder.rl_answer.setVisibility(View.VISIBLE);
				imageLoader.displayImage(chatBean.data.avatar,
						viewHolder.cover_user_answerself,
						DisplayOptions.getOption());
				if (chatBean.data.inputtype == 1) {
					viewHolder.tv_answer_text.setVisibility(View.VISIBLE);
					viewHolder.iv_answer_image.setVisibility(View.GONE);
					viewHolder.tv_answer_text.setText(chatBean.data.inputcontent.text);
				} else if (chatBean.data.inputtype == 2) {
					viewHolder.tv_answer_text.setVisibility(View.GONE);
					viewHolder.iv_answer_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatBean.data.inputcontent.src,
							viewHolder.iv_answer_image,
							DisplayOptions.getOption());
				}
				// Opens the patient detail screen. patientId is passed as a String, while sex and
				// name are passed as mData.userinfo holds them.
				viewHolder.cover_user_answerself.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PatientDetailActivity.class);
						intent.putExtra("patientId", mData.userinfo.id+"");
						intent.putExtra("sex", mData.userinfo.gender);
						intent.putExtra("name", mData.userinfo.name);
						mContext.startActivity(intent);
					}
				});

			} else if (chatBean.data.usertype == 3) {
				viewHolder.rl_asker.setVisibility(View.VISIBLE);
				viewHolder.rl_answer.setVisibility(View.GONE);
				imageLoader.displayImage(chatBean.data.avatar,
						viewHolder.cover_user_myself, DisplayOptions.getOption());
				if (chatBean.data.inputtype == 1) {
					viewHolder.tv_asker_text.setVisibility(View.VISIBLE);
					viewHolder.iv_asker_image.setVisibility(View.GONE);
					viewHolder.tv_asker_text.setText(chatBean.data.inputcontent.text);
				} else if (chatBean.data.inputtype == 2) {
					viewHolder.tv_asker_text.setVisibility(View.GONE);
					viewHolder.iv_asker_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatBean.data.inputcontent.src,
							viewHolder.iv_asker_image,
							DisplayOptions.getOption());
				}
			}
		} else if (chatBean.type == 3) {
			viewHolder.rl_answer.setVisibility(View.GONE);
			viewHolder.rl_asker.setVisibility(View.GONE);
			viewHolder.rl_helpanswer.setVisibility(View.VISIBLE);
			viewHolder.tv_helpanswer_text.setText(chatBean.data.title);
			viewHolder.tv_helpanswer_image.setText(chatBean.data.content);
			imageLoader.displayImage(chatBean.data.avatar,
					viewHolder.cover_user_helpanswerself,
					DisplayOptions.getOption());
			viewHolder.chronometer.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			// Example: a device clock of 1,000,000 and a servertime of 990,000 give a pasttime of
			// 10,000.
			if(pasttime==0){
				pasttime = System.currentTimeMillis()-mData.servertime;
			}
			// Elapsed time since mData.time, measured on the server's clock. With now at
			// 1,100,000, mData.time at 1,000,000 and pasttime at 10,000, this is 90,000 ms.
			long time = System.currentTimeMillis() - mData.time-pasttime;
			// Over one day (86,400,000 ms) the timer shows whole days only. For example,
			// 216,000,000 ms gives 2 and the format "2天"; that format has no %s, so the running
			// time itself is not shown. Under a day the base is set back by the elapsed time, so
			// 90,000 ms starts the display at 01:30 and counts up.
			if (time > 24 * 60 * 60 * 1000) {
				long day = time / (24 * 60 * 60 * 1000);
				viewHolder.chronometer.setFormat(day + "天");
			} else {
				viewHolder.chronometer.setBase(SystemClock.elapsedRealtime()
						- time);
				
			}
			viewHolder.chronometer.start();
			viewHolder.ll_helpanswer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// userid and relativeid are passed as long values, unlike the String patientId
					// the other screens receive.
					long patientId = mData.userinfo.id ;
					long patientRelativeId = chatBean.id;
					Intent intent = new Intent(mContext,
							PatientHealthyActivity.class);
					intent.putExtra("userid", patientId);
					intent.putExtra("relativeid", patientRelativeId);
					mContext.startActivity(intent);
					
				}
			});
		} else if(chatBean.type ==4) {
			viewHolder.rl_answer.setVisibility(View.GONE);
			viewHolder.rl_asker.setVisibility(View.VISIBLE);
			viewHolder.rl_helpanswer.setVisibility(View.GONE);
			viewHolder.tv_helpanswer_image.setVisibility(View.GONE);
			viewHolder.tv_asker_text.setVisibility(View.VISIBLE);
			viewHolder.iv_asker_image.setVisibility(View.GONE);
			// Shown as a text bubble in the asker section using the entry's title. Tapping the
			// bubble opens the analysis report with the entry id as a String.
			viewHolder.tv_asker_text.setText(chatBean.data.title);
			imageLoader.displayImage(chatBean.data.avatar, 
					viewHolder.cover_user_myself, DisplayOptions.getOption());
			viewHolder.ll_asker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,AnalysisReportActivity.class);
					intent.putExtra("patientId", chatBean.id+"");
					mContext.startActivity(intent);
				}
			});
		} else if(chatBean.type ==100) {
			// A content-only card: it hides tv_helpanswer_image, rl_complete, view, view_four and
			// both extra texts, so only data.content and the avatar remain.
			viewHolder.rl_answer.setVisibility(View.GONE);
			viewHolder.rl_asker.setVisibility(View.GONE);
			viewHolder.rl_helpanswer.setVisibility(View.VISIBLE);
			viewHolder.tv_helpanswer_image.setVisibility(View.GONE);
			viewHolder.rl_complete.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.view_four.setVisibility(View.GONE);
			viewHolder.tv_text_one.setVisibility(View.GONE);
			viewHolder.tv_text_two.setVisibility(View.GONE);
			viewHolder.tv_helpanswer_text.setText(chatBean.data.content);
			imageLoader.displayImage(chatBean.data.avatar,
					viewHolder.cover_user_helpanswerself,
					DisplayOptions.getOption());
		
		} else if(chatBean.type ==2) {
			viewHolder.rl_answer.setVisibility(View.GONE);
			viewHolder.rl_asker.setVisibility(View.GONE);
			viewHolder.rl_helpanswer.setVisibility(View.VISIBLE);
			viewHolder.tv_helpanswer_image.setVisibility(View.VISIBLE);
			viewHolder.rl_complete.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.tv_text_one.setVisibility(View.GONE);
			viewHolder.tv_text_two.setVisibility(View.GONE);
			// The first line joins name, age and sextype with commas; for example, name X, age 30
			// and sextype 1 give "X,30,1". content goes on the second line.
			viewHolder.tv_helpanswer_text.setText(chatBean.data.name+","+chatBean.data.age+","+chatBean.data.sextype);
			System.out.println(chatBean.data.name+"---------------------------");
			imageLoader.displayImage(chatBean.data.avatar,
					viewHolder.cover_user_helpanswerself,
					DisplayOptions.getOption());
			viewHolder.tv_helpanswer_image.setText(chatBean.data.content);
		}

		// Both image listeners are attached on every row. Here the image views are made visible
		// only for type 1 entries with inputtype 2, and a tap passes inputcontent.src to the full
		// image screen.
		viewHolder.iv_answer_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OriImageActivity.class);
				intent.putExtra("url", chatBean.data.inputcontent.src);
				mContext.startActivity(intent);
			}
		});

		viewHolder.iv_asker_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OriImageActivity.class);
				intent.putExtra("url", chatBean.data.inputcontent.src);
				mContext.startActivity(intent);
			}
		});

		return showView;
	}

	/**
	 * Holds the row's child views; it is filled on each getView call because rows are not reused.
	 */
	private class ViewHolder {
		public CircularImage cover_user_answerself;
		public CircularImage cover_user_myself;
		public CircularImage cover_user_helpanswerself;
		public LinearLayout ll_answer;
		public LinearLayout ll_asker;
		public RelativeLayout rl_answer;
		public RelativeLayout rl_asker;
		public TextView tv_answer_text;
		public TextView tv_asker_text;
		public TextView tv_helpanswer_text;
		public TextView tv_helpanswer_image;
		public TextView tv_text_one;
		public TextView tv_text_two;
		public ImageView iv_answer_image;
		public ImageView iv_asker_image;
		public RelativeLayout rl_helpanswer;
		public LinearLayout ll_helpanswer;
		public Chronometer chronometer;
		public RelativeLayout rl_complete;
		public View view;
		public View view_four;
	}

}

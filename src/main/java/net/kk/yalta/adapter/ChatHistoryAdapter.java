/*
 * Binds a read-only chat history list, turning each ChatHistoryItem into a freshly inflated row. A
 * row goes in the answer section when usertype is 1 and in the asker section when it is 3. Within
 * that section, type 1 shows content.text and type 2 loads content.src as an image. Rows have no
 * click handling, and no state is kept between getView calls.
 */
package net.kk.yalta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.ChatHistoryBean.ChatHistoryItem;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.view.CircularImage;

@SuppressLint("ViewHolder")
public class ChatHistoryAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	/**
	 * Held by reference from setData and null until then; getCount treats null as an empty list.
	 */
	ArrayList<ChatHistoryItem> mData;

	public ChatHistoryAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Does not notify the list; callers call notifyDataSetChanged after it.
	 */
	public void setData(ArrayList<ChatHistoryItem> data) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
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
		ChatHistoryItem chatBean = mData.get(position);
		// Every call inflates a new row and ignores convertView, so the holder only serves the
		// lookups below.
		ViewHolder viewHolder = new ViewHolder();

		final View showView = View.inflate(mContext, R.layout.listview_historyitem,
				null);
		viewHolder.rl_answer = (RelativeLayout) showView
				.findViewById(R.id.rl_answer);
		viewHolder.cover_user_answerself = (CircularImage) showView
				.findViewById(R.id.cover_user_answerself);
		viewHolder.tv_answer_text = (TextView) showView
				.findViewById(R.id.tv_answer_text);
		viewHolder.iv_answer_image = (ImageView) showView
				.findViewById(R.id.iv_answer_image);
		viewHolder.rl_asker = (RelativeLayout) showView
				.findViewById(R.id.rl_asker);
		viewHolder.cover_user_myself = (CircularImage) showView
				.findViewById(R.id.cover_user_myself);
		viewHolder.tv_asker_text = (TextView) showView
				.findViewById(R.id.tv_asker_text);
		viewHolder.iv_asker_image = (ImageView) showView
				.findViewById(R.id.iv_asker_image);
		showView.setTag(viewHolder);
			// Only usertype 1 and 3 are handled. Any other value leaves both sections at the
			// layout's default visibility.
			if (chatBean.usertype == 1) {
				viewHolder.rl_asker.setVisibility(View.GONE);
				viewHolder.rl_answer.setVisibility(View.VISIBLE);
				// Answer-side rows always show the fixed default patient icon, whereas asker-side
				// rows load imageurl.
				viewHolder.cover_user_answerself.setImageResource(R.drawable.patient_default_icon);
				// A type other than 1 or 2 leaves the text and image views at their layout
				// defaults.
				if (chatBean.type == 1) {
					viewHolder.tv_answer_text.setVisibility(View.VISIBLE);
					viewHolder.iv_answer_image.setVisibility(View.GONE);
					viewHolder.tv_answer_text.setText(chatBean.content.text);
				} else if (chatBean.type == 2) {
					viewHolder.tv_answer_text.setVisibility(View.GONE);
					viewHolder.iv_answer_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatBean.content.src,
							viewHolder.iv_answer_image,
							DisplayOptions.getOption());
				}
			} else if (chatBean.usertype == 3) {
				viewHolder.rl_asker.setVisibility(View.VISIBLE);
				viewHolder.rl_answer.setVisibility(View.GONE);
			
				imageLoader.displayImage(chatBean.imageurl,
						viewHolder.cover_user_myself, DisplayOptions.getOption());
				if (chatBean.type == 1) {
					viewHolder.tv_asker_text.setVisibility(View.VISIBLE);
					viewHolder.iv_asker_image.setVisibility(View.GONE);
					viewHolder.tv_asker_text.setText(chatBean.content.text);
				} else if (chatBean.type == 2) {
					viewHolder.tv_asker_text.setVisibility(View.GONE);
					viewHolder.iv_asker_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatBean.content.src,
							viewHolder.iv_asker_image,
							DisplayOptions.getOption());
				}
			}
		return showView;
	}

	/**
	 * Holds the looked-up child views of one row.
	 */
	private class ViewHolder {
		public CircularImage cover_user_answerself;
		public CircularImage cover_user_myself;
		public LinearLayout ll_answer;
		public LinearLayout ll_asker;
		public RelativeLayout rl_answer;
		public RelativeLayout rl_asker;
		public TextView tv_answer_text;
		public TextView tv_asker_text;
		public ImageView iv_answer_image;
		public ImageView iv_asker_image;
	}

}

/*
 * Lists message-center items, showing each item's text and datetime in gray or light gray
 * depending on its type and its replied or finished flag. Row taps and long taps are forwarded
 * with the row position to a MsgCenterListener. setData replaces the list without notifying, while
 * addAll and clear change it in place and refresh the view.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.MessageCenterBean;

public class MessageCenterAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list starts empty so addAll and clear work before setData. After setData it is the
	 * caller's own list, which addAll and clear then change.
	 */
	private ArrayList<MessageCenterBean.Data.ItemData> mData = new ArrayList<MessageCenterBean.Data.ItemData>();
	private LayoutInflater mInflater;
	public MsgCenterListener mListener;

	public MessageCenterAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	public void setListener(MsgCenterListener listener){
		mListener = listener;
	}
	public void setData(ArrayList<MessageCenterBean.Data.ItemData> data){
		mData = data;
	}
	public void addAll(ArrayList<MessageCenterBean.Data.ItemData> item){
		mData.addAll(item);
		notifyDataSetChanged();
	}
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageCenterBean.Data.ItemData data = mData.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.message_center_adapter, null);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 1, 2 and 3 fill the same fields. Any other type leaves the text and colors this
		// recycled row showed before.
		if(data.type==1){
			holder.tv_name.setText(data.text);
			holder.tv_date.setText(data.datetime);
		}else if(data.type==2){
			holder.tv_name.setText(data.text);
			holder.tv_date.setText(data.datetime);
		}else if(data.type==3){
			holder.tv_name.setText(data.text);
			holder.tv_date.setText(data.datetime);
		}
		// Type 2 turns light gray once replied and type 3 once finished; type 1 stays gray.
		if(data.type==1){
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray));
			holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else if(data.type==3){
			if(data.isfinished){
				holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.LightGray));
				holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.LightGray));
			}else{
				holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}else if(data.type==2){
			if(data.isreply){
				holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.LightGray));
				holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.LightGray));
			}else{
				holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}
		
		// Listeners are set on every bind so a recycled row reports its current position.
		// mListener is called without a null check, so setListener must run before the first tap.
		holder.rl_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.shortClick(position);
			}
		});
		holder.rl_layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mListener.longClick(position);
				// Returning true consumes the long press, so no short click is reported after it.
				return true;
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_date;
		private TextView tv_name;
		private RelativeLayout rl_layout;
		/**
		 * The holder stores itself as the view's tag, which getView reads back when the row is
		 * recycled.
		 */
		public ViewHolder(View view) {
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
			view.setTag(this);
		}
		
	}
	/**
	 * Both methods receive a position that indexes the adapter's current list at the time of the
	 * tap.
	 */
	public interface MsgCenterListener{
		void shortClick(int position);
		void longClick(int position);
	}
}

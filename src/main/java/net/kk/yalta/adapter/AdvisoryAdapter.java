package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

import net.kk.yalta.R;
import net.kk.yalta.bean.AdvisoryBean;
import net.kk.yalta.utils.DataFormatUtils;

/**
 * 问答公共model
 */
public class AdvisoryAdapter extends BaseAdapter {
    /**
     * List adapter for consultation rows: user name, avatar, elapsed time, an unread badge and a
     * message preview that depends on status.
     */
    private static final String tag = "Advisory";
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AdvisoryBean.ItemList> mData = new ArrayList<>();
    HashSet<Integer> mRemoved = new HashSet<Integer>();
    private int teamNotifyCount = 0;
    private ImageLoader imageLoader;

    public AdvisoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself and does not notify. The caller must call
     * notifyDataSetChanged, and later clear/addData calls also change the caller's list.
     */
    public void setData(ArrayList<AdvisoryBean.ItemList> mdata){
        mData = mdata;
    }

    public void addData(ArrayList<AdvisoryBean.ItemList> item) {
        mData.addAll(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AdvisoryBean.ItemList getItem(int position) {
        return mData.get(position);
    }

    /**
     * The row id is the user's id, not the position.
     */
    @Override
    public long getItemId(int position) {
        return mData.get(position).userid;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        AdvisoryBean.ItemList ad_bean = mData.get(position);
        String name = ad_bean.nickname;
        int point_num = ad_bean.unread;
        int status = ad_bean.status;
        String head_pic = ad_bean.imageurl;
        DataFormatUtils.timeToData(ad_bean.time);
        int inputtype = ad_bean.inputtype;
        String statusText = ad_bean.statustext;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.advisory_adapter_view, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TextView mUnreadView = viewHolder.point;
        // The badge shows only when there are unread messages and this position is not in
        // mRemoved. Because mRemoved is keyed by position, it has to be kept in step whenever rows
        // shift.
        if (point_num > 0) {
            boolean visiable = !mRemoved.contains(position);
            mUnreadView.setVisibility(visiable ? View.VISIBLE : View.GONE);
            mUnreadView.setText(point_num + "");
            // The badge is tagged with its row position.
            mUnreadView.setTag(position);
        } else {
            mUnreadView.setVisibility(View.GONE);
        }
        viewHolder.tv_username.setText(name);
        imageLoader.displayImage(head_pic, viewHolder.user_head_portrait);
        viewHolder.tv_watch.setText(DataFormatUtils.getTimeDifferent(ad_bean.time, System.currentTimeMillis()));

        // Status 3, 10 and 11 show statustext. Status 4 and 8 depend on inputtype (1 text, 2
        // image, 3 voice). Status 5 and 9 clear the preview. Any other status or inputtype leaves
        // tv_message as it was, which on a recycled row is the previous row's text.
        if (status == 3) {
            viewHolder.tv_message.setText(statusText);
        } else if (status == 4 ||  status == 8) {
            if(inputtype == 1) {    //文本
                viewHolder.tv_message.setText(statusText);
            } else if (inputtype == 2) {// 图片
                viewHolder.tv_message.setText("[图片]");
            } else if (inputtype == 3) { // 语音
                viewHolder.tv_message.setText("[语音]");
            }
        } else if (status == 5 ||  status == 9) {
            viewHolder.tv_message.setText("");
        }else if(status == 10){
            viewHolder.tv_message.setText(statusText); // 文本
        }else if(status == 11){
            viewHolder.tv_message.setText(statusText); // 文本
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_username;
        private TextView tv_message;
        private TextView tv_watch;
        private TextView tv_symptom;
        private TextView tv_time;
        private TextView point;
        private ImageView user_head_portrait;

        public ViewHolder(View convertView) {
            tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            tv_watch = (TextView) convertView.findViewById(R.id.tv_watch);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            point = (TextView) convertView.findViewById(R.id.point);
            user_head_portrait = (ImageView) convertView.findViewById(R.id.user_head_portrait);
            // The holder stores itself as the view's tag, which is what the getTag() branch of
            // getView reads back.
            convertView.setTag(this);
        }
    }
}

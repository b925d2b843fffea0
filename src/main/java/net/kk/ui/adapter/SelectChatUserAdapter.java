package net.kk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ArrayListAdapter;
import net.kk.yalta.dao.UserEntity;

/**
 * 已选会诊人员的头像条: 每项显示头像和姓名.
 */
public class SelectChatUserAdapter extends ArrayListAdapter<UserEntity> {

	public SelectChatUserAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.select_chat_user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgvUserPhoto = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserEntity user = mList.get(position);
		viewHolder.tvUserName.setText(user.getName() == null ? "" : user.getName());
		ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.imgvUserPhoto);
		return convertView;
	}

	class ViewHolder {
		ImageView imgvUserPhoto;
		TextView tvUserName;
	}
}

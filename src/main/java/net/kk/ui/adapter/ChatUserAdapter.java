/*
 * Binds UserEntity rows from the inherited list into recycled chat_user_item views. Each row shows
 * the user's name, the avatar and a tick image that reflects membership in a separate selection
 * list. The adapter holds that selection list and exposes it by reference through the getter and
 * setter. Callers change the selection by mutating or replacing the list. A row shows the change
 * only when getView runs for it again.
 */
package net.kk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ArrayListAdapter;
import net.kk.yalta.dao.UserEntity;

public class ChatUserAdapter extends ArrayListAdapter<UserEntity> {
	private List<UserEntity> selectedUserEntityList;
	public ChatUserAdapter(Activity context) {
		super(context);
		selectedUserEntityList = new ArrayList<UserEntity>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and findViewById run only for a new row; a recycled row reuses the holder
		// stored in its view tag.
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.chat_user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvUserName	= (TextView)  convertView.findViewById(R.id.user_name);
			viewHolder.imgvIsSelect	= (ImageView) convertView.findViewById(R.id.chk_select);
			viewHolder.tvIsCanstant	= (TextView)  convertView.findViewById(R.id.is_constant);
			viewHolder.imgvUserPhoto	= (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();  
		}
		
		UserEntity chatUser = mList.get(position);
	
		if (chatUser != null) {
			// Membership is tested with List.contains, so it depends on UserEntity's equals, and
			// the selection list is scanned once for each row that is bound.
			if (selectedUserEntityList.contains(chatUser)) {
				viewHolder.imgvIsSelect.setImageResource(R.drawable.button_choise);
			} else {
				viewHolder.imgvIsSelect.setImageResource(R.drawable.button_no_choise);
			}
			
			if (chatUser.getName() != null) {
				viewHolder.tvUserName.setText(chatUser.getName());
			} else {
				// A null name is cleared explicitly so a recycled row does not keep the previous
				// user's name.
				viewHolder.tvUserName.setText("");
			}
			if (chatUser.getAvatar()!=null&&!"".equals(chatUser.getAvatar())) {
				ImageLoader.getInstance().displayImage(
						chatUser.getAvatar(), viewHolder.imgvUserPhoto);
			} else {
				// Cancelling first stops a load started for an earlier user of this recycled view
				// from filling the cleared avatar later.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgvUserPhoto);
				viewHolder.imgvUserPhoto.setImageDrawable(null);
			}
		}		
		
		return convertView;
	}
	
	class ViewHolder {  
		ImageView imgvIsSelect;
		ImageView imgvUserPhoto;
        TextView tvUserName;
        TextView tvIsCanstant;
    }

	/**
	 * Returns the live list, not a copy, so edits made through it are what getView reads on the
	 * next bind.
	 */
	public List<UserEntity> getSelectedUserEntityList() {
		return selectedUserEntityList;
	}

	/**
	 * Replaces the list reference, so rows already bound keep their old tick images until they are
	 * bound again.
	 */
	public void setSelectedUserEntityList(List<UserEntity> selectedUserEntityList) {
		this.selectedUserEntityList = selectedUserEntityList;
	}

}

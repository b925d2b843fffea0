/*
 * Shows the image URLs in mList as thumbnails, one per row, each loaded through ImageLoader using
 * the URL from ImageUtil.getSmallImageURL. Tapping any thumbnail opens ImagePagerActivity with the
 * getBigImageURL form of every entry, starting at the tapped position.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.kk.yalta.R;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

public class ImageListAdapter extends ArrayListAdapter<String>{
	public ImageListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.case_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgvUserPhoto = (ImageView) convertView.findViewById(R.id.ivImage);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// A null URL skips loading, so a recycled row keeps the image it last showed; the click
		// listener is still attached.
		String imgUrl = mList.get(position);
		Log.i("LGC", "ImageUtil.getSmallImageURL(imgUrl)="+ImageUtil.getSmallImageURL(imgUrl));
		if (imgUrl != null) {
			ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(imgUrl), viewHolder.imgvUserPhoto);
		}
		viewHolder.imgvUserPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				// Paths are built at click time from the current mList. For three images, tapping
				// the second passes all three URLs and index 1.
				String[] paths = new String[mList.size()];
				for (int k = 0; k < paths.length; k++) {
					paths[k] = ImageUtil.getBigImageURL(mList.get(k));
				}
				intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
				intent.putExtra("image_urls", paths);
				intent.putExtra("image_index", position);
				getActivity().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgvUserPhoto;
	}
}

package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the swipe-menu list library's menu item (not served by any registry): a button
 * of the given width, background and icon.
 */
public class SwipeMenuItem {
	final ImageView view;
	int width;

	public SwipeMenuItem(Context context) {
		view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER);
	}

	public void setBackground(Drawable background) {
		view.setBackgroundDrawable(background);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		view.setImageResource(resId);
	}
}

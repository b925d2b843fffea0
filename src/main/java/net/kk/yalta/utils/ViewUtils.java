package net.kk.yalta.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * 标题聚焦: a long title scrolls (marquee).
	 */
	public static void focusView(TextView textView) {
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setMarqueeRepeatLimit(-1);
		textView.setSelected(true);
	}

	/**
	 * Shows the message in the text view for a moment, sliding in from the top (0) or the
	 * bottom (1).
	 */
	public static void textViewAnimation(final TextView textView, String text, int position) {
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, position == 0 ? -1 : 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		textView.startAnimation(animation);
		textView.postDelayed(new Runnable() {
			@Override
			public void run() {
				textView.setVisibility(View.GONE);
			}
		}, 1500);
	}
}

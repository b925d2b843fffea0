package net.kk.yalta.qrcode;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拖拽删除未读数: the badge follows the finger; let go farther than 80 dp from where it was
 * taken, it disappears (onDisappear), else it springs back (onReset, telling whether it was
 * dragged out of range on the way).
 */
public class GooViewListener implements View.OnTouchListener {
	private final View mView;
	private final float mRange;
	private final PointF mDownPoint = new PointF();
	private boolean isOutOfRange;

	public GooViewListener(Context context, View view) {
		mView = view;
		mRange = 80 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float dx = event.getRawX() - mDownPoint.x;
		float dy = event.getRawY() - mDownPoint.y;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			mDownPoint.set(event.getRawX(), event.getRawY());
			isOutOfRange = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mView.setTranslationX(dx);
			mView.setTranslationY(dy);
			isOutOfRange |= Math.hypot(dx, dy) > mRange;
			break;
		case MotionEvent.ACTION_UP:
			if (Math.hypot(dx, dy) > mRange) {
				onDisappear(new PointF(event.getRawX(), event.getRawY()));
			} else {
				onReset(isOutOfRange);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onReset(isOutOfRange);
			break;
		}
		return true;
	}

	/**
	 * 气泡消失: the badge is hidden where it was let go.
	 */
	public void onDisappear(PointF mDragCenter) {
		mView.setTranslationX(0);
		mView.setTranslationY(0);
		mView.setVisibility(View.GONE);
	}

	/**
	 * 气泡复位
	 */
	public void onReset(boolean isOutOfRange) {
		mView.setTranslationX(0);
		mView.setTranslationY(0);
	}
}

/*
 * A ListView that calls OnRefreshListener when a touch that began with the list at its top is
 * lifted more than 60 dp lower. refreshing blocks further calls until onRefreshComplete. All
 * events still go on to ListView, so normal scrolling keeps working.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 聊天记录列表: 停在顶部时下拉足够距离并松开, 调用 OnRefreshListener 载入更早的记录, 直到
 * onRefreshComplete 之前不再触发. 列表没有表头行, 位置即数据的位置.
 */
public class PullDownView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private final float pullDistance;
	/**
	 * -1 means the current touch did not begin at the top, so lifting it triggers nothing.
	 */
	private float startY = -1;
	private boolean refreshing;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; at density 2 the finger must travel more than 120 px.
		pullDistance = 60 * getResources().getDisplayMetrics().density;
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// At the top means position 0 is first and its top is not scrolled above the top
			// padding; an empty list counts as at the top.
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			startY = atTop ? ev.getY() : -1;
		} else if (action == MotionEvent.ACTION_UP && startY >= 0 && ev.getY() - startY > pullDistance
				&& !refreshing && onRefreshListener != null) {
			// Set before the call, so the caller must call onRefreshComplete before another pull
			// can trigger.
			refreshing = true;
			onRefreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}

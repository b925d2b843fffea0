/*
 * Lays out all of an adapter's rows side by side, left to right, and lets the user drag sideways
 * when they are wider than the view. setAdapter and the adapter's change callbacks both go through
 * reset, which drops the child views, scrolls back to the start and requests a layout. onLayout
 * then recreates the children from the adapter if there are none, places them and stores their
 * total width in contentWidth. onInterceptTouchEvent decides when a horizontal drag starts, and
 * onTouchEvent then scrolls, kept between 0 and contentWidth minus the view's width.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表: 适配器的各行从左到右排开, 超出宽度时可左右拖动. 点击一行调用
 * OnItemClickListener (行内自己设置了点击的控件仍由它自己处理); 适配器数据变化后重新排列.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final int touchSlop;
	/**
	 * Sum of the measured widths of the children at the last layout; it bounds how far
	 * onTouchEvent may scroll.
	 */
	private int contentWidth;
	/**
	 * downX is where the current gesture began, used for the slop test; lastX is the previous
	 * event's x, so each move scrolls by the distance moved since then.
	 */
	private float downX, lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its changes from resetting this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		// With no children left, onLayout rebuilds every row from the adapter; the scroll goes
		// back to 0 because the new content may be narrower.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Rows are created only when there are none, so an ordinary relayout keeps the existing
		// views; data changes empty them first through reset.
		if (getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addItemView(i);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each row take its natural width, and the height is at most
			// the view's own; rows 120, 80 and 200 px wide land at x 0, 120 and 200, giving
			// contentWidth 400.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
	}

	private void addItemView(final int position) {
		// No convertView is passed, so each rebuild gets a new view for every row.
		final View child = adapter.getView(position, null, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// 适配器自己处理点击的行保留它的处理
		if (!child.hasOnClickListeners()) {
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
		}
		// addViewInLayout with true adds the child during onLayout without requesting another
		// layout pass.
		addViewInLayout(child, -1, params, true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Until a move goes more than touchSlop from the down point in x, events stay with the
		// children, so taps still reach the row click listeners; once dragging is true the rest of
		// the gesture comes to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// With contentWidth 400 and a width of 300, maxScroll is 100; moving the finger 30 px
			// left adds 30 to scrollX, clamped to 0..100. Content narrower than the view gives 0,
			// so nothing scrolls.
			int maxScroll = Math.max(0, contentWidth - getWidth());
			int x = (int) (getScrollX() + lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
		}
		// Updated on every event, so the next move is measured from here.
		lastX = ev.getX();
		return true;
	}
}

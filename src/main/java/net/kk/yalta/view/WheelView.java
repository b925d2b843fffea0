/*
 * A scrolling wheel picker: setItems fills a vertical column with the items plus offset blank rows
 * at each end, and onMeasure makes the view exactly 2 * offset + 1 rows tall, so the row in the
 * middle is the chosen one. When a finger lifts, onTouchEvent starts scrollerTask, which polls
 * every 50 ms until the scroll position stops changing. It then snaps to the nearest item with
 * select, which also colours that row, and passes the index and text to the listener. setOffset
 * has to come before setItems, because the blank rows are only built in setItems.
 */
package net.kk.yalta.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: the items in a column that scrolls; the row in the middle, with offset rows above and
 * below it, is the selected one. When a scroll ends the wheel settles on the nearest item and
 * tells the listener.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/**
	 * The one child of the scroll view; it holds the blank rows and item rows, each itemHeight
	 * tall.
	 */
	private final LinearLayout views;
	/**
	 * Row height in pixels: 40 dp times the screen density, for example 80 px at density 2.
	 */
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int lastScrollY;
	private OnWheelViewListener onWheelViewListener;

	/** Checks every 50 ms whether the scroll has stopped, then settles. */
	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// The scroll is still moving, so this records the new position and checks again in 50
			// ms.
			if (lastScrollY != getScrollY()) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			// There are offset blank rows above the first item, so scrolling by k rows puts item k
			// in the middle. For example, at 80 px a row, scrollY 130 gives 1.625, which rounds to
			// item 2. With no items the min gives -1, and the listener is not told.
			int index = Math.min(Math.round((float) getScrollY() / itemHeight), items.size() - 1);
			select(index);
			if (onWheelViewListener != null && index >= 0) {
				onWheelViewListener.onSelected(index, items.get(index));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	/**
	 * This only takes effect for rows built by a later setItems call, and for the next measure.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Copies the list, so later changes to the caller's list do not change the wheel.
	 */
	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		select(0);
	}

	/**
	 * Selects the item at this index (from 0) without telling the listener.
	 */
	public void setSeletion(final int position) {
		select(position);
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the jump runs again on a later turn of the main thread, after the
				// smooth scroll that select started.
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setText(item);
		return tv;
	}

	/**
	 * Child i holds item i - offset, so the blue row is child index + offset. Every other row,
	 * blank ones included, is grey.
	 */
	private void select(int index) {
		smoothScrollTo(0, index * itemHeight);
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#0288ce") : Color.GRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at 2 * offset + 1 rows, for example 3 rows for offset 1. The
		// parent's height spec is ignored.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// A ScrollView's scrollY does not go below 0, so -1 differs from any real position.
			// The first check then always waits one more 50 ms round before settling.
			lastScrollY = -1;
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}
}

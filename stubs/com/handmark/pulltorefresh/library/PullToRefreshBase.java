package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view (not served by any registry): a small
 * working replacement. It holds the refreshable view; pulled down at its start or up at its end
 * far enough, it shows that end's refreshing label and calls the listener, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** Pulled down at the start and up at the end, both refresh. */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The label of one end: hidden, or the pull, release or refreshing text.
	 */
	public static class LoadingLayout extends FrameLayout {
		private final TextView label;
		private CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;

		LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			label = new TextView(context);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			label.setPadding(padding, padding, padding, padding);
			label.setGravity(android.view.Gravity.CENTER);
			addView(label);
			pullLabel = pull;
			releaseLabel = release;
			refreshingLabel = refreshing;
			show(null);
		}

		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		void show(CharSequence text) {
			label.setText(lastUpdatedLabel == null || text == null ? text : text + "\n" + lastUpdatedLabel);
			label.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}

	protected final LoadingLayout headerLayout;
	protected final LoadingLayout footerLayout;
	private final T refreshableView;
	private final float pullDistance;
	private final int touchSlop;
	private OnRefreshListener2<T> listener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLayout = new LoadingLayout(context, "下拉刷新...", "释放刷新...", "正在刷新...");
		footerLayout = new LoadingLayout(context, "上拉加载更多...", "释放加载更多...", "正在加载...");
		pullDistance = 60 * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its start (or its end), so that a pull there refreshes.
	 */
	protected abstract boolean isReadyForPull(boolean start);

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * BOTH, the one mode there is, is how this view always works.
	 */
	public void setMode(Mode mode) {
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * The labels of the start (includeStart) or else of the end.
	 */
	public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? headerLayout : footerLayout;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.lastUpdatedLabel = label;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.show(null);
		footerLayout.show(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				pull(ev.getY() - downY, false);
				break;
			case MotionEvent.ACTION_UP:
				pull(ev.getY() - downY, true);
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void pull(float distance, boolean released) {
		boolean start = distance > 0;
		LoadingLayout layout = start ? headerLayout : footerLayout;
		boolean ready = Math.abs(distance) > touchSlop && isReadyForPull(start);
		boolean far = ready && Math.abs(distance) >= pullDistance;
		onRefreshComplete();
		if (!released) {
			if (ready) {
				layout.show(far ? layout.releaseLabel : layout.pullLabel);
			}
		} else if (far) {
			refreshing = true;
			layout.show(layout.refreshingLabel);
			if (listener != null) {
				if (start) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			}
		}
	}
}

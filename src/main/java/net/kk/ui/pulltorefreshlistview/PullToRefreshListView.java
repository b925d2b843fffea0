package net.kk.ui.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新的列表: 在列表顶部下拉足够距离后松开, 调用 OnRefreshListener, 顶部显示 "正在刷新..."
 * 直到 onRefreshComplete. 第一行 (位置 0) 是这个提示所在的列表头, 数据行从位置 1 开始.
 */
public class PullToRefreshListView extends LoadMoreListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private final TextView header;
	private final float pullDistance;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = addHint(true);
		pullDistance = 60 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** 本次刷新结束: 隐藏顶部提示. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 只有列表停在顶部时的下拉才算刷新
				downY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && ev.getY() - downY > 0) {
					header.setText(ev.getY() - downY > pullDistance ? "释放刷新..." : "下拉刷新...");
					header.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && ev.getY() - downY > pullDistance
						&& ev.getActionMasked() == MotionEvent.ACTION_UP && onRefreshListener != null) {
					refreshing = true;
					header.setText("正在刷新...");
					onRefreshListener.onRefresh();
				} else {
					header.setVisibility(View.GONE);
				}
				downY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}

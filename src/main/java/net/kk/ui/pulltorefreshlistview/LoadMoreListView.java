package net.kk.ui.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的列表: 用户拖动列表使最后一行数据露出时调用 OnLoadMoreListener, 每次拖动至多一次;
 * 列表底部显示 "正在加载..." 直到 onLoadMoreComplete. 没有数据行时不加载.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private final TextView footer;
	private boolean loadingMore;
	private boolean userScrolled;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = addHint(false);
		footer.setText("正在加载...");
		setOnScrollListener(this);
	}

	/**
	 * 列表头部 (head) 或底部的提示, 初始隐藏; 放在容器里, 这样隐藏时不占列表的高度.
	 */
	protected TextView addHint(boolean head) {
		TextView hint = new TextView(getContext());
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		hint.setPadding(padding, padding, padding, padding);
		hint.setGravity(Gravity.CENTER);
		hint.setVisibility(View.GONE);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(hint);
		if (head) {
			addHeaderView(frame, null, false);
		} else {
			addFooterView(frame, null, false);
		}
		return hint;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** 本次加载结束: 隐藏底部提示, 再次拖到底部时可再加载. */
	public void onLoadMoreComplete() {
		loadingMore = false;
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			userScrolled = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean lastRowShown = firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
		if (onLoadMoreListener != null && userScrolled && !loadingMore && rows > 0 && lastRowShown) {
			userScrolled = false;
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}
}

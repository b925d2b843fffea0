package net.kk.ui.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 既可下拉刷新又可上拉加载更多的列表 (OnRefreshListener 与 OnLoadMoreListener 都可设置).
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

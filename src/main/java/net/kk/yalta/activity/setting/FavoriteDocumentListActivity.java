/*
 * Lists the current user's favorite documents page by page in a swipe list, where a right-side
 * action removes a favorite and a tap opens the document. onCreate wires the adapter around the
 * shared list and installs a scroll listener that advances pageIndex and calls loadData when the
 * last loaded row is on screen, scrolling has stopped and more rows exist. It then loads the first
 * page. Each loadData appends its page to the same list and updates total, and a failed page load
 * rolls pageIndex back so the next scroll retries that page.
 */
package net.kk.yalta.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.SwipeToDeleteDocumentListAdapter;
import net.kk.ui.components.SwipeListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.DocumentListHandler;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

/**
 * 收藏文档列表界面
 * 
 */
public class FavoriteDocumentListActivity extends BaseActivity implements
		OnItemClickListener {
	/**
	 * 日志输出标志
	 **/
	private static final String tag = FavoriteDocumentListActivity.class
			.getName();

	/** 刷新进度条 **/
	private ProgressDialog progressDialog = null;
	/** 文档列表 **/
	private List<DocumentEntity> list;
	/** 列表数据适配器 **/
	private SwipeToDeleteDocumentListAdapter adapter;
    /**
     * Its right view width sizes the swipe action area handed to the adapter.
     */
    private SwipeListView documentListView; // 右滑的listview
 	/** 当前页数 **/
	private int pageIndex = 1;
	/** 最后显示的行号 **/
	private int lastItem = 0;
	/** 每页显示的条数 **/
	private int pageSize = 20;
	/** 总行数 **/
	private int total = 0;
	private String departmentId;
	/** 搜索关键字 **/
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mykeep_list);
		// 初始化UI控件和事件
		bindBackButton();
		// 文档列表初始化
		list = new ArrayList<DocumentEntity>();
 		documentListView = (SwipeListView) findViewById(R.id.keep_list);
 		Log.d(tag, "+documentListView.getRightViewWidth() = " + documentListView.getRightViewWidth());
 		adapter = new SwipeToDeleteDocumentListAdapter(this, list,documentListView.getRightViewWidth(),
 				new SwipeToDeleteDocumentListAdapter.IOnItemRightClickListener() {
 					@Override
 					public void onRightClick(View v, final int position) {
 						// 删除收藏
 						progressDialog = KKHelper
 								.showProgreeDialog(FavoriteDocumentListActivity.this);
 						// position is captured when the swipe action is tapped, and the row leaves
 						// the list only after the server confirms the cancel.
 						BizLayer.getInstance().getMedicalcaseModule().cancelFavoriteAsk(list.get(position).getDocumentId(), FavoriteDocumentListActivity.this, new SimpleHttpResponseHandler() {
							
 							@Override
 							public void onSuccess() {
								// 网络处理等待条销毁
 								progressDialog.dismiss();
 								// Removes the first element equal to the entity at position.
 								// resetRight then closes the open swipe panel once the list has
 								// shrunk.
 								list.remove(list.get(position));
 								adapter.notifyDataSetChanged();
 								documentListView.resetRight();
 							}
							
 							@Override
							public void onFailure(YaltaError error) {
								// 网络处理等待条销毁
								progressDialog.dismiss();
							}
						});
 						// Shown at once, before the cancel request has finished.
 						Toast.makeText(FavoriteDocumentListActivity.this, "right onclick " + position , Toast.LENGTH_SHORT).show();
 					}
 				});
 		
 		documentListView.setAdapter(adapter);
		documentListView.setOnItemClickListener(this);
 		
		// 列表滚动事件
		documentListView.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, e.g. first visible 15 with 6 visible rows gives
				// 20.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部，并加载下一页

				if (lastItem < total - 1 && lastItem == adapter.getCount() - 1
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Reached only when fewer than total rows are loaded, the last visible row is
					// the last loaded row, and scrolling is idle. For example, with total 45 and
					// 20 rows loaded, lastItem 19 passes. pageIndex is advanced before loading and
					// undone on failure.
					pageIndex++;
					loadData();
				}
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			departmentId = bundle.getString("userid");
		}

		// 绑定返回按钮
		bindBackButton();
		// Runs once from onCreate, not onStart, so coming back to this screen neither reloads nor
		// duplicates rows.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// 网络处理等待条显示
		progressDialog = KKHelper.showProgreeDialog(this);
 		// 加载当前用户收藏的文档列表
		BizLayer.getInstance().getMedicalcaseModule()
				.searchKeep(pageIndex, pageSize,BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(), this, new DocumentListHandler() {
 					@Override
 					public void onGotDocumentList(List<DocumentEntity> list,
 							boolean isFromCache, int total, int page) {
						// 网络处理等待条销毁
						progressDialog.dismiss();
 						// 将新加载的列表合并到原列表中
 						FavoriteDocumentListActivity.this.total = total;
 						// Appends rather than replaces, so pages accumulate in the list the
 						// adapter holds and appear after notifyDataSetChanged.
 						FavoriteDocumentListActivity.this.list.addAll(list);
 						adapter.notifyDataSetChanged();
					}

					@Override
					public void onGotDataFailed(YaltaError error) {
						// 网络处理等待条销毁
						progressDialog.dismiss();
						// Undoes the increment from the scroll listener so the same page is
						// requested again; page 1 is never decremented.
						if (pageIndex > 1) {
							pageIndex--;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 页面跳转
		Intent intent = new Intent(this, DocumentCaseActivity.class);
		Bundle bundle = new Bundle();
		// position indexes the same list the adapter shows, and the document id travels under the
		// medicalcaseId key.
		bundle.putString("medicalcaseId", list.get(position).getDocumentId());
		intent.putExtras(bundle);
		startActivity(intent);

	}
}

/*
 * Lists the doctor's tasks in two tabs, unreplied and replied, loading them page by page. onCreate
 * sets up the list and requests the first page. loadQuestion requests a page for the current
 * taskStatus and appends the results to list, which TaskAdapter renders. Switching tabs clears the
 * list, resets both page indices and bumps requestSeq, so callbacks from older requests are
 * discarded. onLoadMore advances the active tab's page index until it reaches the page count
 * computed from that tab's first response.
 */
package net.kk.yalta.activity.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.task.TaskListHandler;
import net.kk.yalta.biz.task.TaskModule;
import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.ui.components.segmented.SegmentedRadioGroup;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.KKHelper;

public class TaskListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private Button btn_back;
	private SegmentedRadioGroup srgTask;
	private ImageButton ibAdd;

	/**
	 * Shown only for first-page loads, and dismissed by that load's callback.
	 */
	private ProgressDialog progressDialog = null;
	private boolean hasMore;
	private String keyword;
	private Integer taskStatus;
	/**
	 * Request generation counter. Each loadQuestion call captures its value and each tab switch
	 * increments it, so a response whose captured value no longer matches is treated as stale.
	 */
	private int requestSeq;
	
	private LoadMoreListView taskListView;
	private TaskAdapter adapter;
	/**
	 * Rows shared by the adapter and the request callbacks. It is only ever appended to or
	 * cleared.
	 */
	List<TaskEntity> list;

	/**
	 * Per-tab state: the page count, the 1-based index of the last page requested, and a flag so
	 * the count is computed from one response only. Tab switches reset the indices but not the
	 * flags, so each tab's count is fixed by its first response for the whole activity lifetime.
	 */
	private int totalCount_done;
	private int currentIndex_done = 1;
	private boolean hasCalculate_done = false;
	private int totalCount_undone;
	private int currentIndex_undone = 1;
	private boolean hasCalculate_undone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		bindBackButton();
		srgTask = (SegmentedRadioGroup) findViewById(R.id.srgTask);
		srgTask.setOnCheckedChangeListener(this);
		ibAdd = (ImageButton) findViewById(R.id.ibAdd);
		// The add button opens MedicalcaseActivity and closes this list.
		ibAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskListActivity.this, MedicalcaseActivity.class);
				startActivity(intent);
				finish();
			}
		});
		list = new ArrayList<TaskEntity>();
		taskListView = (LoadMoreListView) findViewById(R.id.task_list);
		taskListView.setOnLoadMoreListener(this);
		adapter = new TaskAdapter();
		taskListView.setAdapter(adapter);
		taskListView.setOnItemClickListener(this);
		// The screen starts on the unreplied tab, with the progress dialog showing until the first
		// page's callback dismisses it.
		taskStatus = TaskModule.TASK_STATUS_UNDONE;
		keyword = "";
		progressDialog = KKHelper.showProgreeDialog(this);
		loadQuestions();
	}

	private void loadQuestion(String nextIndex) {
		// The generation is captured at request time and compared when the response arrives.
		final int seq = requestSeq;
		BizLayer.getInstance().getTaskModule()
				.getTaskList(taskStatus, this, nextIndex, new TaskListHandler() {

					@Override
					public void onGotTaskList(List<TaskEntity> taskList, boolean isFromCache,
							int total, int current) {
						// A stale response still ends the load-more footer for a page request, so
						// the footer is not left spinning. Its data is then dropped.
						if (seq != requestSeq) {
							if (nextIndex != null) {
								taskListView.onLoadMoreComplete();
							}
							return;
						}
						if (taskStatus == TaskModule.TASK_STATUS_DONE) {// 处理已回复问题列表
							if (!hasCalculate_done) {
								// current is used as the page size, so the page count is rounded
								// up. Total 25 with current 10 gives 2 remainder 5, so 3 pages;
								// total 20 gives 2. When current is 0, the count stays 0 and
								// onLoadMore reports that everything has loaded.
								if (current != 0) {
									if (total % current == 0) {
										totalCount_done = total / current;
									} else {
										totalCount_done = total / current + 1;
									}
								} else {
									KKHelper.showToast("暂无数据");
								}
								hasCalculate_done = true;
							}
						} else {// 处理未回复问题列表
							if (!hasCalculate_undone) {
								if (current != 0) {
									if (total % current == 0) {
										totalCount_undone = total / current;
									} else {
										totalCount_undone = total / current + 1;
									}
								} else {
									KKHelper.showToast("暂无数据");
								}
								hasCalculate_undone = true;
							}
						}
						
						// An empty later page means the server has nothing further.
						if ((taskList.size() == 0 && nextIndex != null)) {
							KKHelper.showToast("全部数据加载完毕");
						}
						// A null index marks the first page, which owns the progress dialog. Later
						// pages own the list footer instead.
						if (nextIndex == null) {// 第一页面
							// 关闭加载进度条
							progressDialog.dismiss();
						} else {
							// 子页
							taskListView.onLoadMoreComplete();
						}
						list.addAll(taskList);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onGotDataFailed(YaltaError error) {
						// For a current-generation page request, the index steps back so the next
						// onLoadMore asks for the same page again. A stale failure skips this,
						// because the tab switch already reset the index to 1.
						progressDialog.dismiss();
						if (nextIndex != null) {
							taskListView.onLoadMoreComplete();
							if (seq == requestSeq) {
								if (taskStatus == TaskModule.TASK_STATUS_DONE) {
									currentIndex_done--;
								} else {
									currentIndex_undone--;
								}
							}
						}
					}
				});
	}

	//加载问题列表
	private void loadQuestions() {
		// A null index requests the first page.
		loadQuestion(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// The replied tab opens DocumentCaseActivity with the task id. The unreplied tab opens
		// MedicalcaseDetailActivity with the id and the invitation flag.
		if(taskStatus == TaskModule.TASK_STATUS_DONE){
			intent = new Intent(this, DocumentCaseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("medicalcaseId", list.get(position).getTaskId());
			intent.putExtra("title", "就诊问题");
			intent.putExtras(bundle);
		}else{
			intent = new Intent(this, MedicalcaseDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("medicalcaseId", list.get(position).getTaskId());
			bundle.putBoolean("isinvited", list.get(position).getIsinvited());
			intent.putExtras(bundle);
			// The notify flag is cleared locally at once, so the dot vanishes, and it is also
			// reported through setchatinfored. The outcome of that call is ignored.
			if(list.get(position).getNotify()){
				list.get(position).setNotify(false);
				adapter.notifyDataSetChanged();
				 BizLayer
				.getInstance()
				.getMedicalcaseModule()
				.setchatinfored(this, list.get(position).getTaskId(),new SimpleHttpResponseHandler() {
					@Override
					public void onSuccess() {
					}
					@Override
					public void onFailure(YaltaError error) {
					}
				
					});
			}
		}
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == srgTask) {
			if (checkedId == R.id.button_one) {// 未回复问题数据
				taskStatus = TaskModule.TASK_STATUS_UNDONE;
			} else if (checkedId == R.id.button_two) {// 已经回复问题数据
				taskStatus = TaskModule.TASK_STATUS_DONE;
			}
			// the list is reloaded from the first page
			currentIndex_done = 1;
			currentIndex_undone = 1;
			// The generation is bumped before reloading, so pages still arriving for the old tab
			// are discarded rather than mixed into the new list.
			requestSeq++;
			// Clearing and notifying before the request removes the old tab's rows immediately.
			list.clear();
			adapter.notifyDataSetChanged();
			loadQuestions();
		}
	}

	/** Task ListView Adapter */
	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the activity's list directly, so every change needs
			// notifyDataSetChanged.
			return list.size();
		}

		@Override
		public TaskEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TaskItemView itemView;
			// A row is inflated only when there is no recycled view. Its children are cached in
			// the tag, and reused rows read the cached holder back.
			if (convertView == null) {
				itemView = new TaskItemView();
				convertView = LayoutInflater.from(TaskListActivity.this).inflate(
						R.layout.task_list_item, null);
				itemView.tvTaskTitle = (TextView) convertView
						.findViewById(R.id.tvTaskTitle);
				itemView.tvTaskText = (TextView) convertView
						.findViewById(R.id.tvTaskText);
				itemView.tvTaskDate = (TextView) convertView
						.findViewById(R.id.tvTaskDate);
				itemView.tvIsConsult = (TextView) convertView
						.findViewById(R.id.tvIsConsult);
				itemView.ivNofity = (ImageView) convertView.findViewById(R.id.ivNofity);
				convertView.setTag(itemView);
			} else {
				itemView = (TaskItemView) convertView.getTag();
			}
			itemView.tvTaskTitle.setText(list.get(position).getTitle());
			int type =list.get(position).getInputType();
			if(type==1){ //文字
				// Text content that is null, empty or the literal text "null" shows a placeholder.
				if(list.get(position).getInputContent()==null||"null".equals( list.get(position).getInputContent())||"".equals(list.get(position).getInputContent())){
					itemView.tvTaskText.setText("暂无用户回复");
				}else{
				itemView.tvTaskText.setText(list.get(position).getInputContent());	
				}
			}else if(type==2){ //图片
				itemView.tvTaskText.setText(" [图片消息] ");	
			} else {//语音
				itemView.tvTaskText.setText(" [语音消息] ");		
			}
	
			
			// On a "yyyyMMdd" match the row shows only the time. On a "yyyy" match it shows
			// month-day, and otherwise only the year.
			if(DateUtil.isThis(list.get(position).getDate().getTime(), "yyyyMMdd")){
				itemView.tvTaskDate.setText(DateUtil.toTime(list.get(position).getDate(), "HH:mm"));
			}else if(DateUtil.isThis(list.get(position).getDate().getTime(), "yyyy")){
				itemView.tvTaskDate.setText(DateUtil.toTime(list.get(position).getDate(), "MM-dd"));
			}else{
				itemView.tvTaskDate.setText(DateUtil.toTime(list.get(position).getDate(), "yyyy"));
			}
			
			// INVISIBLE keeps the consult label's space, so row layouts line up. GONE removes the
			// notify icon entirely.
			if (list.get(position).getIsConsult()) {
				itemView.tvIsConsult.setVisibility(View.VISIBLE);
			} else {
				itemView.tvIsConsult.setVisibility(View.INVISIBLE);
			}

			if(list.get(position).getNotify()){
				
				itemView.ivNofity.setVisibility(View.VISIBLE);
			}else{
				itemView.ivNofity.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class TaskItemView {
			TextView tvTaskTitle; 
			TextView tvTaskText;
			TextView tvTaskDate;
			TextView tvIsConsult;
			ImageView ivNofity;
		}
	}
	
	@Override
	public void onResume() {
		// The MobclickAgent onResume and onPause calls report this screen's visits to the Umeng
		// analytics SDK.
		super.onResume();
		// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoadMore() {
		if (taskStatus == TaskModule.TASK_STATUS_DONE) {// 处理已回复问题列表
			// Another page exists while index is below the count. With 3 pages, index 2 requests
			// page 3, and index 3 ends loading. The index advances before the request and steps
			// back if the request then fails.
			if (currentIndex_done <= totalCount_done - 1) {
				loadQuestion(String.valueOf(++currentIndex_done));
			} else {
				KKHelper.showToast("全部数据加载完毕");
				// No request is made on this path, so the footer has to be ended here.
				taskListView.onLoadMoreComplete();
			}
		} else {
			// The unreplied tab follows the same rule with its own index and count.
			if (currentIndex_undone <= totalCount_undone - 1) {
				loadQuestion(String.valueOf(++currentIndex_undone));
			} else {
				KKHelper.showToast("全部数据加载完毕");
				taskListView.onLoadMoreComplete();
			}
		}
	}
}

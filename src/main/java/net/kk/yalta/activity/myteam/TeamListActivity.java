/*
 * Shows all teams in a paged list that loads more on scroll, and opens a team's detail screen with
 * the join option on tap. showTeamList requests the page in currentPageIndex, and its handler
 * appends the result to teamList, the list the adapter wraps. The total page count is computed
 * once from the first response, and onLoadMore uses it to decide whether to advance the page or
 * report that everything is loaded.
 */
package net.kk.yalta.activity.myteam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.TeamListAdapter;
import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.RankTeamListHandler;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.utils.KKHelper;

/**
 * 医疗团队列表展示
 * 
 */
public class TeamListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private LoadMoreListView teamListView;
	private TeamListAdapter teamListAdapter;
	private List<TeamEntity> teamList;
	private ProgressDialog progressDialog;
	/**
	 * One-based page to request next; advanced by onLoadMore and stepped back when a load-more
	 * request fails.
	 */
	private int currentPageIndex = 1;
	private int pageSize = 20;
	/**
	 * Set once totalPageCount has been derived, so later responses do not recompute it.
	 */
	private boolean hasCalculate = false;
	private int totalPageCount;
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_team_list);
		bindBackButton();

		teamList = new ArrayList<TeamEntity>();
		teamListView = (LoadMoreListView) findViewById(R.id.team_list);
		teamListAdapter = new TeamListAdapter(this, teamList);
		teamListView.setAdapter(teamListAdapter);
		teamListView.setOnItemClickListener(this);
		teamListView.setOnLoadMoreListener(this);
		// The dialog doubles as a marker: while it is showing, a response belongs to the first
		// load rather than to a load-more.
		progressDialog = KKHelper.showProgreeDialog(this);
		showTeamList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		switch (adapterView.getId()) {
		case R.id.team_list:
			Intent intent = new Intent(this, TeamDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("teamId", teamList.get(position).getTeamId());
			bundle.putBoolean(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private void showTeamList() {

		RankTeamListHandler rankTeamListHandler = new RankTeamListHandler() {

			@Override
			public void onGotRankList(List<TeamEntity> teamListEntities, boolean hasData, int total, int page) {
				// Rounds the page count up, e.g. total 45 with pageSize 20 gives 2 full pages plus
				// a remainder of 5, so 3 pages; total 40 gives exactly 2.
				int tmp = total / pageSize;
				if (!hasCalculate) {
					if (total % pageSize == 0) {
						totalPageCount = total / pageSize;
					} else
						totalPageCount = tmp + 1;

					hasCalculate = true;
				}
				if (teamListEntities.size() == 0)
					KKHelper.showToast("全部数据加载完毕");

				// If the dialog is not showing, this response answers a load-more, so the list is
				// told that loading has finished.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else
					teamListView.onLoadMoreComplete();
				progressDialog.dismiss();
				// Pages are appended, never replaced, so teamList grows in page order and matches
				// the positions used by onItemClick.
				teamList.addAll(teamListEntities);
				teamListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					teamListView.onLoadMoreComplete();
					// Undoing the increment from onLoadMore makes the next scroll retry the same
					// page.
					currentPageIndex--;
				}
			}

		};
		BizLayer.getInstance().getRankModule()
				.getAllTeamList(currentPageIndex, pageSize, rankTeamListHandler, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoadMore() {

		// Fetches the next page only while the current one is before the last, e.g. with 3 pages
		// it loads pages 2 and 3 and then only shows the done toast; before the first response
		// totalPageCount is 0, so nothing is fetched.
		if (currentPageIndex <= totalPageCount - 1) {

			currentPageIndex++;
			showTeamList();

		} else {
			KKHelper.showToast("全部数据加载完毕");
			teamListView.onLoadMoreComplete();
		}

	}
}

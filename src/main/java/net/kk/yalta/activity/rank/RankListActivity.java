/*
 * Shows two ranking lists, one of teams and one of doctors, behind a two-button segmented control,
 * with only one list visible at a time. Each tab has its own list, adapter, last requested page
 * and computed page count. showTeamList and showDoctorList request a page from the rank module,
 * and their callbacks append the result. onCreate loads the first team page, a tab switch reloads
 * that tab from page one, and onLoadMore asks for the next page while the page count allows it.
 * Tapping a row opens the matching team or doctor detail screen.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.RankDoctorListHandler;
import net.kk.yalta.biz.rank.RankTeamListHandler;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.ui.components.segmented.SegmentedRadioGroup;
import net.kk.yalta.utils.KKHelper;

/**
 * @ClassName: RankListActivity
 * @Description: 排行榜
 *
 */
public class RankListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
	private Button btn_back;
	private SegmentedRadioGroup segmentedRadioGroup;
	/**
	 * Rows shown by the team adapter. Pages are appended in order, so a row's list position is its
	 * index here.
	 */
	private List<TeamEntity> teamList;
	private List<DoctorEntity> doctorList;
	private LoadMoreListView teamListView, doctorListView;
	private RankListAdapter teamListAdapter ; 
	private DoctorListAdapter doctorListAdapter; 
	private ProgressDialog progressDialog;
	/**
	 * Holds the number of team pages worked out from the first team response, not an item count.
	 * onLoadMore compares currentIndex_team against it, and while it is still 0 no further page is
	 * requested.
	 */
	private int totalCount_team;
	/**
	 * Last team page requested, starting at 1. It is incremented before a load-more request and
	 * decremented if that request fails.
	 */
	private int currentIndex_team = 1;
	/**
	 * Set once the team page count has been computed, so later responses do not recompute it.
	 * Nothing in this class clears it, not even a tab switch.
	 */
	private boolean hasCalculate_team = false;
	/**
	 * These three fields play the same roles as the team fields above, for the doctor tab.
	 */
	private int totalCount_doctor;
	private int currentIndex_doctor = 1;
	private boolean hasCalculate_doctor = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranklist);

		bindBackButton();

		segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.rank_list_segment);
		segmentedRadioGroup.setOnCheckedChangeListener(this);
		
		teamList = new ArrayList<TeamEntity>();
		
		doctorList = new ArrayList<DoctorEntity>();

		teamListView = (LoadMoreListView) findViewById(R.id.team_list);
		teamListAdapter = new RankListAdapter();
		teamListView.setAdapter(teamListAdapter);
		teamListView.setOnItemClickListener(this);

		doctorListView = (LoadMoreListView) findViewById(R.id.doctor_list);
		doctorListAdapter = new DoctorListAdapter();
		doctorListView.setAdapter(doctorListAdapter);
		doctorListView.setOnItemClickListener(this);
		
		doctorListView.setOnLoadMoreListener(this);
		teamListView.setOnLoadMoreListener(this);

		bindBackButton();
		// The dialog must exist before the first request, because each callback checks whether it
		// is showing to tell a first-page load from a load-more.
		progressDialog = KKHelper.showProgreeDialog(this);
		showTeamList();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}      

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the list's view id decides which entity list the
		// position indexes into.
		switch (parent.getId()) {
		case R.id.team_list:
			Intent intent = new Intent(RankListActivity.this, TeamDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("teamId", teamList.get(position).getTeamId());
			bundle.putBoolean(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.doctor_list:
			Intent doctorDetail = new Intent(this,DoctorDetailActivity.class);
			Bundle doctorBundle = new Bundle();
			doctorBundle.putString("doctorId", doctorList.get(position).getDoctorId());
			doctorDetail.putExtras(doctorBundle);
			startActivity(doctorDetail);
			break;
		}


	}

	/**
	 * Each tab switch shows a new dialog, clears that tab's list and requests its first page
	 * again, from which its load-more goes on.
	 */
	@Override   
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentedRadioGroup) {
			if (checkedId == R.id.button_one) {
				progressDialog = KKHelper.showProgreeDialog(this);
				currentIndex_team = 1;
				teamList.clear();
				showTeamList();
			} else if (checkedId == R.id.button_two) {
				progressDialog = KKHelper.showProgreeDialog(this);
				currentIndex_doctor = 1;
				doctorList.clear();
				showDoctorList();
			} 
		}
	}
	
	/**
	 * Team rows are backed directly by the activity's teamList. getItem returns null, so callers
	 * read teamList by position, as onItemClick does.
	 */
	class RankListAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return teamList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamItemView itemView;
			// Only a new row is inflated and has its child views cached in a TeamItemView tag.
			// Recycled rows reuse the tag, so every field below must be set again on each call.
			if (convertView == null) {
				itemView = new TeamItemView();
				convertView = LayoutInflater.from(RankListActivity.this).inflate(R.layout.rank_team_list_item, null);
				itemView.tvTeamName = (TextView) convertView.findViewById(R.id.tvTeamName);
				itemView.tvDepartmentname = (TextView) convertView.findViewById(R.id.tvTeamDeparment);
				itemView.tvTeamMemeberCount = (TextView) convertView.findViewById(R.id.tvTeamMember);
				itemView.tvSolvedcountAndFavirtecount = (TextView) convertView.findViewById(R.id.tvTeamStat);
				itemView.imgAvatar = (ImageView) convertView.findViewById(R.id.ivTeamHead);
				itemView.tvRunkNum =  (TextView) convertView.findViewById(R.id.tvBadge);
				itemView.ivMyTeam = (ImageView) convertView.findViewById(R.id.iv_ismyteam);
				convertView.setTag(itemView);
			} else {
				itemView = (TeamItemView)convertView.getTag();
			}

			itemView.tvTeamName.setText(teamList.get(position).getName());
			itemView.tvDepartmentname.setText("科室:"+teamList.get(position).getDepartmentName());
			// Concatenating with an empty string makes setText receive the rank as text rather
			// than as an int resource id.
			itemView.tvRunkNum.setText(""+teamList.get(position).getRank());
			itemView.tvTeamMemeberCount.setText(teamList.get(position).getMemberNum()+"人");
			itemView.tvSolvedcountAndFavirtecount.setText("解答："+teamList.get(position).getSolvedCount()+"  帮助:"+teamList.get(position).getFavoriteCount());
			
			// The check runs only when the stored own-team id is non-null and non-empty. The
			// marker is made visible only for the row with that id; a recycled row drops it.
			itemView.ivMyTeam.setVisibility(View.GONE);
			if(ContextUtil.getInstance().getMyTeamId() != null && !"".equals(ContextUtil.getInstance().getMyTeamId())){
				if(teamList.get(position).getTeamId().equals(ContextUtil.getInstance().getMyTeamId())){
					itemView.ivMyTeam.setVisibility(View.VISIBLE);
				}
			}
			
			ImageLoader.getInstance().displayImage(teamList.get(position).getImg(), itemView.imgAvatar);

			return convertView;
		}
		
		private class TeamItemView {
			TextView tvTeamName;
			TextView tvDepartmentname;
			TextView tvTeamMemeberCount;
			TextView tvSolvedcountAndFavirtecount;
			ImageView imgAvatar;
			TextView tvRunkNum;
			ImageView ivMyTeam;
		}
	}
	
	/**
	 * Doctor rows, built the same way as team rows, from the doctorList field.
	 */
	class DoctorListAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return doctorList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DoctorItemView doctorItemView;
			
			if (convertView == null) {
				doctorItemView = new DoctorItemView();
				convertView = LayoutInflater.from(RankListActivity.this).inflate(R.layout.rank_doctor_list_item, null);
				doctorItemView.tvDoctorName = (TextView) convertView.findViewById(R.id.tvDoctorName);
				doctorItemView.imgAvatar = (ImageView) convertView.findViewById(R.id.ivDoctorHead);
				doctorItemView.tvDoctorCareer = (TextView) convertView.findViewById(R.id.tvDoctorCareer);
				doctorItemView.tvDoctorLocation = (TextView) convertView.findViewById(R.id.tvDoctorLocation);
				doctorItemView.tvDoctorRank =  (TextView) convertView.findViewById(R.id.tvBadge);
				doctorItemView.tvDoctorLeader = (TextView) convertView.findViewById(R.id.tvDoctorLeader);
				convertView.setTag(doctorItemView);
			} else {
				doctorItemView = (DoctorItemView)convertView.getTag();
			}

			doctorItemView.tvDoctorName.setText(doctorList.get(position).getName());

			// A career value of "0" is shown as one year. Any other value is placed after the
			// label as given.
			if("0".equals(doctorList.get(position).getCareer())){
				doctorItemView.tvDoctorCareer.setText("临床经验:1年");
			}else{
				doctorItemView.tvDoctorCareer.setText("临床经验:"+doctorList.get(position).getCareer()+"");
			}
			// Both a null hospital name and the literal text "null" fall back to placeholder text.
			// The department name is appended in either case.
			if(doctorList.get(position).getHospitalName() != null && !"null".equals(doctorList.get(position).getHospitalName())){
				doctorItemView.tvDoctorLocation.setText(doctorList.get(position).getHospitalName()+"   "+doctorList.get(position).getDepartmentName());
			}else{
				doctorItemView.tvDoctorLocation.setText("暂无医院"+"     "+doctorList.get(position).getDepartmentName());
			}

			doctorItemView.tvDoctorRank.setText(""+doctorList.get(position).getRank());
			
			// Visibility is set in both branches because a recycled row may still show the leader
			// label from an earlier doctor.
			if(doctorList.get(position).getIsLeader()){
				doctorItemView.tvDoctorLeader.setVisibility(View.VISIBLE);
			}else{
				doctorItemView.tvDoctorLeader.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(doctorList.get(position).getImg(), doctorItemView.imgAvatar);

			return convertView;
		}
		
		private class DoctorItemView {

			TextView tvDoctorName;
			TextView tvDoctorCareer;
			TextView tvDoctorLocation;
			TextView tvDoctorRank;
			TextView tvDoctorLeader;
			ImageView imgAvatar;
		}
	}
	
	/**
	 * Shows the team list, hides the doctor list and requests the given team page. The callback
	 * appends to teamList, so callers starting again from page one must clear the list first.
	 */
	private void showTeamList(int index){
		teamListView.setVisibility(View.VISIBLE);
		doctorListView.setVisibility(View.GONE);
		
		BizLayer.getInstance().getRankModule().getTeamRankList(index, new RankTeamListHandler() {

			@Override
			public void onGotRankList( List<TeamEntity> teamList, boolean isNewArrived, int totalCount, int currentIndex) {
				// A showing dialog means this was a first-page request, which only needs the
				// dialog closed. Otherwise the response answers onLoadMore, and the list's
				// load-more must be ended.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}else{
					teamListView.onLoadMoreComplete();
				}
				// number of pages, rounded up
				if(!hasCalculate_team){
					// For example, totalCount 45 and currentIndex 10 give 5, while 40 and 10 give
					// 4. An empty list (currentIndex 0) has no pages.
					if(currentIndex == 0){
						totalCount_team = 0;
					}else if(totalCount%currentIndex == 0){
						totalCount_team = totalCount/currentIndex;
					}else{
						totalCount_team = totalCount/currentIndex+1;
					}
					hasCalculate_team = true;
				}
				// An empty page shows the all-loaded toast, and the addAll below then adds
				// nothing.
				if(teamList.size() == 0){
					KKHelper.showToast("全部数据加载完毕");
				}
				// The callback parameter shadows the field, so the activity's list is named
				// explicitly.
				RankListActivity.this.teamList.addAll(teamList);

				teamListAdapter.notifyDataSetChanged();

			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				// When a load-more fails, the page number is stepped back so the next load-more
				// asks for the same page again. A failed first page leaves the index at 1.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}else{
					teamListView.onLoadMoreComplete();
					currentIndex_team--;
				}
			}
		}, RankListActivity.this);
		
	}
	
	private void showTeamList(){
		// The first team page is requested as page 1.
		showTeamList(1);
	}
	
	/**
	 * Doctor counterpart of showTeamList. The page number travels as a string, and this request
	 * takes the activity as its first argument rather than its last.
	 */
	private void showDoctorList(String index){
		teamListView.setVisibility(View.GONE);
		doctorListView.setVisibility(View.VISIBLE);
		
		BizLayer.getInstance().getRankModule().getDoctorRankList(this, index, new RankDoctorListHandler() {

			@Override
			public void onGotDoctorList(List<DoctorEntity> doctorEntities, boolean isNewArrived, int totalCount, int currentIndex) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}else{
					doctorListView.onLoadMoreComplete();
				}
				// number of pages, rounded up
				if(!hasCalculate_doctor){
					// The rounding is the same as for teams: totalCount 23 and currentIndex 10
					// give 3 pages.
					if(currentIndex == 0){
						totalCount_doctor = 0;
					}else if(totalCount%currentIndex == 0){
						totalCount_doctor = totalCount/currentIndex;
					}else{
						totalCount_doctor = totalCount/currentIndex+1;
					}
					hasCalculate_doctor = true;
				}
				if(doctorEntities.size() == 0){
					KKHelper.showToast("全部数据加载完毕");
				}
				doctorList.addAll(doctorEntities);

				doctorListAdapter.notifyDataSetChanged();

			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}else{
					doctorListView.onLoadMoreComplete();
					// Undoes the increment made in onLoadMore before this request.
					currentIndex_doctor--;
				}
			}
		});

	}
	private void showDoctorList(){
		// The first doctor page is requested with a null page argument, while later pages pass
		// their number as a string.
		showDoctorList(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics calls are paired in onResume and onPause so that each visible period
		// is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoadMore() {
		// The checked button decides which tab's counters and list are used.
		int currentCheck = segmentedRadioGroup.getCheckedRadioButtonId();
		if(currentCheck == R.id.button_one){
			// The next page is requested only while the last requested page is below the page
			// count. With 5 pages, index 4 becomes 5 and is requested, while index 5 only shows
			// the toast. The increment comes before the call so that the failure callback can undo
			// it.
			if(currentIndex_team <= totalCount_team-1){
				showTeamList(++currentIndex_team);
				
			}else{
				KKHelper.showToast("全部数据加载完毕");
				// No request is made here and no callback will follow, so the load-more that
				// triggered this call is ended directly.
				teamListView.onLoadMoreComplete();
			}
		}else if(currentCheck == R.id.button_two){
			if(currentIndex_doctor <= totalCount_doctor-1){
				showDoctorList(String.valueOf(++currentIndex_doctor));
			}else{
				KKHelper.showToast("全部数据加载完毕");
				doctorListView.onLoadMoreComplete();
			}
		}
	}
}

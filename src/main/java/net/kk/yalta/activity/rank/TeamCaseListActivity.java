/*
 * Lists the medical cases of one team, whose id comes from the starting intent's teamId extra.
 * onCreate sets up the list and requests the first page through showCaseList, whose callback
 * appends the cases and refreshes the adapter. No load-more listener is set here, so only that one
 * request runs. Tapping a case opens DocumentCaseActivity with that case's id.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.MedicalcaseListAdapter;
import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.MedicalcaseListHandler;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.utils.KKHelper;

public class TeamCaseListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	
	private Button btn_back;
	private MedicalcaseListAdapter medicalcaseListAdapter;
	private List<MedicalcaseEntity> medicalcaseList;
	private LoadMoreListView caseListView ; 
	private ProgressDialog progressDialog;
	private int totalCount_review;
	private int currentIndex_review = 1;
	private boolean hasCalculate_review = false;
	private String teamId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_case_list);

		medicalcaseList = new ArrayList<MedicalcaseEntity>();

		caseListView = (LoadMoreListView) findViewById(R.id.case_list);
		medicalcaseListAdapter = new MedicalcaseListAdapter(this, medicalcaseList);
		caseListView.setAdapter(medicalcaseListAdapter);
		caseListView.setOnItemClickListener(this);
		bindBackButton();
		
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with a bundle holding teamId.
		teamId = getIntent().getExtras().getString("teamId");

		medicalcaseList.clear();
		showCaseList(); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}      

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.case_list:
			Intent intent = new Intent(TeamCaseListActivity.this, DocumentCaseActivity.class);
			Bundle bundle = new Bundle();
			// The position indexes medicalcaseList, the same list instance passed to the adapter
			// in onCreate.
			bundle.putString("medicalcaseId", medicalcaseList.get(position).getMedicalcaseId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}


	}
	
	private void showCaseList(String page_next){
		// A new dialog is shown for each request and dismissed in both callbacks, whether the
		// request succeeds or fails.
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getRankModule().getTeamResloveList(teamId,this, page_next, new MedicalcaseListHandler() {

			@Override
			public void onGotDataFailed(YaltaError error) {
				progressDialog.dismiss();
			}

			@Override
			public void onGotMedicalcaseList(List<MedicalcaseEntity> medicalCases,	boolean isFromCache, int totalCount, int currentIndex) {

				progressDialog.dismiss();
				// Results are appended rather than replacing the list, so the list must be empty
				// before the first call, as onCreate ensures.
				medicalcaseList.addAll(medicalCases);

				medicalcaseListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void showCaseList(){
		// The first page is requested with a null page argument.
		showCaseList(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

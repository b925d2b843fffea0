/*
 * Presents one patient's medical cases in a list that fetches further pages when scrolled to the
 * bottom. A tap on a row opens that case's detail screen. onCreate loads the first page, and
 * onLoadMore requests the next page number while the computed page total allows it. Both go
 * through loadQuestions, whose callbacks append to the list held by the adapter and reset the
 * load-more footer.
 */
package net.kk.yalta.activity.patient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.MedicalcaseListAdapter;
import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.MedicalcaseListHandler;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.utils.KKHelper;

public class PatientMedicalcaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	List<MedicalcaseEntity> list;

	private LoadMoreListView medicalcaseListView;
	private MedicalcaseListAdapter adapter;

	private String patientId;
	private ProgressDialog progressDialog = null;
	/**
	 * Last requested page, 1-based; advanced before a load-more and moved back when that request
	 * fails.
	 */
	private int currentIndex = 1;
	private int totalCount = 0; // 总页数
	/**
	 * Ensures the page total comes from the first response only.
	 */
	private boolean hasCalculate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_case_list);

		list = new ArrayList<MedicalcaseEntity>();
		medicalcaseListView = (LoadMoreListView) findViewById(R.id.case_list);

		adapter = new MedicalcaseListAdapter(this, list);
		medicalcaseListView.setAdapter(adapter);
		medicalcaseListView.setOnItemClickListener(this);
		medicalcaseListView.setOnLoadMoreListener(this);

		// Requires extras with "patientId" on the launching intent, as PatientListActivity
		// supplies; with no extras this line throws.
		patientId = getIntent().getExtras().getString("patientId");

		bindBackButton();

		loadQuestions();
	}

	/**
	 * nextIndex is null for the first page and a page number string afterwards; the failure
	 * callback checks this to decide whether to roll back.
	 */
	private void loadQuestions(String nextIndex) {
		// Opens a fresh dialog per request, replacing the field's previous one.
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getMedicalcaseModule().getMedicalcaseListForPatientId(patientId, this, nextIndex, new MedicalcaseListHandler() {

			@Override
			public void onGotMedicalcaseList(List<MedicalcaseEntity> medicalcaseList, boolean from_cache, int count, int page) {
				if (!hasCalculate) {
					if (page != 0) {
						// Ceiling division: 25 cases at 10 per page gives 3 pages, and 30 gives 3.
						// A page size of 0 leaves totalCount at 0, so no more pages are requested.
						if (count % page == 0) {
							totalCount = count / page;
						} else {
							totalCount = count / page + 1;
						}
					} else {
						KKHelper.showToast("暂无数据");
					}
					hasCalculate = true;
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				list.addAll(medicalcaseList);
				adapter.notifyDataSetChanged();
				medicalcaseListView.onLoadMoreComplete();
				// Any empty response shows the end message, including an empty first page, where
				// it follows the "no data" toast.
				if (medicalcaseList.size() == 0) {
					KKHelper.showToast("全部数据加载完毕");
				}
			}

			@Override
			public void onGotDataFailed(YaltaError yaltaError) {
				if (nextIndex != null) {
					// Restores the page number that onLoadMore pre-incremented so the next scroll
					// retries it.
					currentIndex--;
				}
				progressDialog.dismiss();
				medicalcaseListView.onLoadMoreComplete();
			}
		});
	}

	private void loadQuestions() {
		loadQuestions(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, MedicalcaseDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("medicalcaseId", list.get(position).getMedicalcaseId());
		i.putExtras(b);
		startActivity(i);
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
		// Loads while currentIndex < totalCount. With 3 pages, 1 becomes 2, then 2 becomes 3, and
		// then the footer is simply closed.
		if (currentIndex <= totalCount - 1) {
			loadQuestions(String.valueOf(++currentIndex));
		} else {
			KKHelper.showToast("全部数据加载完毕");
			medicalcaseListView.onLoadMoreComplete();
		}
	}
}

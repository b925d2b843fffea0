/*
 * Lists patients, either the doctor's own (optionally filtered by a search keyword) or a team's,
 * in a list that loads further pages on scroll. onCreate picks the list view and title from the
 * launching extras, shows a progress dialog, and requests page one. onLoadMore requests later
 * pages. The shared patientListHanlder appends each response to patientList, which
 * PatientListAdapter reads. The progress dialog is shown only for the first load, so its
 * visibility tells the handler whether a response belongs to the first page or to a load-more.
 * Tapping a row on the own-patients list opens that patient's medical cases.
 */
package net.kk.yalta.activity.patient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.patient.PatientListHanlder;
import net.kk.yalta.dao.PatientEntity;
import net.kk.yalta.utils.KKHelper;

public class PatientListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
	/**
	 * Values expected in the "patientListType" extra; only MINE and TEAM issue a request in
	 * showPatientList.
	 */
	public static int PATIENT_LIST_TYPE_MINE = 0;
	public static int PATIENT_LIST_TYPE_TEAM = 1;
	public static int PATIENT_LIST_TYPE_DOCTOR = 2;
	public static String EXTRA_KEY_KEYWORD = "keyword";

	private LoadMoreListView listView;
	private ImageButton ibSearch;
	private PatientListAdapter patientListAdapter;
	private List<PatientEntity> patientList;
	private int patientListType;
	private String teamId;
	private String keyword;
	private boolean hasMore;
	private ProgressDialog progressDialog;

	/**
	 * Last requested page, 1-based; incremented before a load-more and decremented if it fails.
	 */
	private int currentIndex = 1;
	private int totalCount; // 总页数
	private boolean hasCalculate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_list);

		patientListType = PATIENT_LIST_TYPE_MINE;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0, which is MINE, when the extra is absent.
			patientListType = bundle.getInt("patientListType");
			if (patientListType == PATIENT_LIST_TYPE_TEAM)
				teamId = bundle.getString("teamId");
			keyword = bundle.getString(EXTRA_KEY_KEYWORD);
		}

		// The team list uses a different list view, hides the other list and the search button,
		// and shows no row arrows.
		if (patientListType == PATIENT_LIST_TYPE_TEAM) {
			listView = (LoadMoreListView) this.findViewById(R.id.patient_list_from_rank);
			listView.setVisibility(View.VISIBLE);
			this.findViewById(R.id.patient_list).setVisibility(View.GONE);
			this.findViewById(R.id.ibSearch).setVisibility(View.GONE);
			this.setTitle("患者");
			listView.setOnItemClickListener(null);
			listView.setClickable(false);
		} else {
			listView = (LoadMoreListView) this.findViewById(R.id.patient_list);
			this.setTitle("我的患者");
		}

		patientList = new ArrayList<PatientEntity>();
		patientListAdapter = new PatientListAdapter();
		listView.setAdapter(patientListAdapter);
		// Registered for both list views, but onItemClick acts only on R.id.patient_list, so team
		// rows open nothing.
		listView.setOnItemClickListener(this);
		listView.setOnLoadMoreListener(this);

		ibSearch = (ImageButton) this.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(this);

		bindBackButton();

		// A non-empty keyword means this screen shows search results, so searching again from here
		// is hidden.
		if (keyword != null && keyword.length() > 0) {
			ibSearch.setVisibility(View.GONE); // 如果是搜索回来的，就隐藏搜索按钮
		}

		// Shown only before the first request; the handler relies on this to recognise the first
		// response.
		progressDialog = KKHelper.showProgreeDialog(this);
		showPatientList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSearch:
			Intent intent = new Intent(this, SearchPatientActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Matches on the list view's id, which is how team-list taps get ignored.
		switch (parent.getId()) {
		case R.id.patient_list:
			Intent intent = new Intent(PatientListActivity.this, PatientMedicalcaseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("patientId", patientList.get(position).getPatientId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by the own-patient and team requests, and by every page of either.
	 */
	PatientListHanlder patientListHanlder = new PatientListHanlder() {

		@Override
		public void onGotPatientList(List<PatientEntity> patientList, boolean from_cache, int count, int page) {

			if (!hasCalculate) {
				if (page != 0) {
					// Rounds up: 25 patients at 10 per page gives 3 pages. With page 0, totalCount
					// stays 0 and onLoadMore stops at once.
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
			// currentIndex is above 1 only after a load-more, so an empty first page shows only
			// the "no data" toast.
			if (patientList.size() == 0 && currentIndex != 1) {
				KKHelper.showToast("全部数据加载完毕");
			}
			// A showing dialog means this is the first page; otherwise it is a load-more whose
			// footer must be reset.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				listView.onLoadMoreComplete();
			}
			progressDialog.dismiss();
			// The parameter shadows the field, so the qualified name is needed to append to the
			// adapter's list.
			PatientListActivity.this.patientList.addAll(patientList);
			patientListAdapter.notifyDataSetChanged();
			PatientListActivity.this.hasMore = PatientListActivity.this.hasMore;

		}

		@Override
		public void onGotDataFailed(YaltaError yaltaError) {
			// Only a failed load-more moves currentIndex back, so the same page is retried on the
			// next scroll.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				listView.onLoadMoreComplete();
				currentIndex--;
			}
		}
	};

	/**
	 * A null page asks for the first page; the keyword is sent only for the own-patient list.
	 */
	private void showPatientList(String page) {
		if (patientListType == PATIENT_LIST_TYPE_MINE) {
			BizLayer.getInstance().getPatientModule().getPatientList(this, keyword, page, patientListHanlder);
		} else if (patientListType == PATIENT_LIST_TYPE_TEAM) {
			BizLayer.getInstance().getPatientModule().getPatientListForTeam(teamId, this, page, patientListHanlder);
		}
	}

	private void showPatientList() {
		showPatientList(null);
	}

	/**
	 * Reads patientList directly, so changes appear after notifyDataSetChanged.
	 */
	class PatientListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return patientList.size();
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
			PatientItemView item = null;
			// Inflates a row only when none can be reused, and keeps its child views in the tag so
			// reused rows skip the findViewById calls.
			if (convertView == null) {
				item = new PatientItemView();
				convertView = LayoutInflater.from(PatientListActivity.this).inflate(R.layout.patient_list_item, null);
				item.tvPatientName = (TextView) convertView.findViewById(R.id.tvPatientName);
				item.ivAvatar = (ImageView) convertView.findViewById(R.id.ivTeamHead);
				item.tvCount = (TextView) convertView.findViewById(R.id.tvPatientInfo);
				item.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
				convertView.setTag(item);
			} else {
				item = (PatientItemView) convertView.getTag();
			}
			item.tvPatientName.setText(patientList.get(position).getName());
			int num1 = patientList.get(position).getNum1();
			int num2 = patientList.get(position).getNum2();
			// Shows the patient's two counters in one line, for medical-case questions and
			// ordinary questions.
			item.tvCount.setText("病例问题" + num1 + "次   普通问题" + num2 + "次");
			// Loads the avatar asynchronously from the patient's image address.
			ImageLoader.getInstance().displayImage(patientList.get(position).getImg(), item.ivAvatar);
			// Set on every bind because a reused row may keep the arrow state from its previous
			// patient.
			if (patientListType == PATIENT_LIST_TYPE_TEAM) {
				item.ivArrow.setVisibility(View.GONE);
			} else {
				item.ivArrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class PatientItemView {
			TextView tvPatientName;
			ImageView ivAvatar;
			TextView tvCount;
			ImageView ivArrow;
		}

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
		// Continues only while currentIndex < totalCount. With 3 pages it requests 2 and 3, then
		// reports completion.
		if (currentIndex <= totalCount - 1) {
			showPatientList(String.valueOf(++currentIndex));
		} else {
			showComplete();
		}
	}

	private void showComplete() {
		KKHelper.showToast("全部数据加载完毕");
		listView.onLoadMoreComplete();
	}
}

/*
 * Shows a selectable list for one of four kinds, chosen by the fromtype extra. Hospital selection
 * drills down from province to city to hospital, tracked by state. Department, title and career
 * return on the first tap. Each loader callback swaps in a new list and adapter. A row tap
 * finishes with a result code and extra keys that match ImproveDataActivity.onActivityResult.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.user.InfoListHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.entity.InfoList;
import net.kk.yalta.utils.KKHelper;

public class InfoListActivity extends BaseActivity implements View.OnClickListener {
	// 三级列表
	private ListView mListView;
	private Button btn_back, btn_search;
	private InfoListAdapter adapter;
	/**
	 * Reassigned by every loader callback. The adapter reads this field on each call, so it always
	 * shows the latest list.
	 */
	private List<InfoList> mList = new ArrayList<InfoList>();
	/**
	 * Set inside the callbacks, so the drill-down level only advances once that level's data has
	 * arrived.
	 */
	private int state;
	private TextView tv_title;
	private int source;
	/**
	 * Collected across the drill-down steps so the final hospital result can carry the name and
	 * all three ids.
	 */
	private String province, provinceId, cityId, hospitalId;
	private ProgressDialog pd;
	private LayoutInflater inflater;

	/**
	 * Levels of the hospital drill-down compared against state in setHospitalInfo.
	 */
	private int STATE_PROVINCE = 1;
	private int STATE_CTIY = 2;
	private int STATE_HOSPITAL = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infolist);
		bindBackButton();
		setupView();
		addListener();
		swtichType();
	}

	private void swtichType() {
		// 转转
		pd = KKHelper.showProgreeDialog(this);
		source = getIntent().getIntExtra("fromtype",0);
		switch (source) {
		case YaltaConstants.FROM_HOSPITAL: // 医院
			tv_title.setText(getResources().getString(R.string.select_hospital));
			loadProvinceData();
			break;
		case YaltaConstants.FROM_DEPARTMENT: // 科室
			tv_title.setText(getResources().getString(R.string.select_department));
			loadDepartmentData();
			break;
		case YaltaConstants.FROM_TITLE: // 职称
			tv_title.setText(getResources().getString(R.string.select_title));
			loadTitleData();
			break;
		case YaltaConstants.FROM_CAREER: // 临床经验
			tv_title.setText(getResources().getString(R.string.select_career));
			loadCareerData();
			break;
		}
	}

	/** 临床经验 */
	private void loadCareerData() {
		BizLayer.getInstance().getUserModule()
				.getCareerData(this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						// Empties the previous list object before the field is pointed at the new
						// one.
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						pd.dismiss();
					}
				});
	}

	/** 科室 */
	private void loadDepartmentData() {
		BizLayer.getInstance().getUserModule()
				.getDepartment(this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						// Only the department list warns when the server returns no entries.
						if (list.size() == 0) {
							KKHelper.showToast("暂无数据");
						}
						pd.dismiss();
					}
				});
	}

	/** 职称 */
	private void loadTitleData() {
		BizLayer.getInstance().getUserModule()
				.getTitle(this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						pd.dismiss();
					}
				});
	}

	private void addListener() {
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	private void setupView() {
		tv_title = (TextView) findViewById(R.id.infolist_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		mListView = (ListView) findViewById(R.id.infolistview);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 城市信息
	 * 
	 * @param id
	 */
	protected void loadCityData(String id) {
		BizLayer.getInstance().getUserModule()
				.getCityInfo(id, this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						// Until this callback runs, taps on the province list are still treated as
						// province taps.
						state = STATE_CTIY;
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						pd.dismiss();
					}
				});

	}

	/** 医院信息 */
	protected void loadHospitalData(String proviceID, String cityID) {
		BizLayer.getInstance()
				.getUserModule()
				.getHospital(proviceID, cityId, this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						state = STATE_HOSPITAL;
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						pd.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Example: a tap on a province stores its name and id and loads its cities, then a tap on a
	 * city stores its id and loads hospitals. A tap at any other state, including the hospital
	 * level, returns the hospital name and three ids and finishes.
	 */
	private void setHospitalInfo(int position) {
		if (state == STATE_PROVINCE) {
			province = mList.get(position).getName();
			provinceId = mList.get(position).getId();
			pd.show();
			loadCityData(mList.get(position).getId());
		} else if (state == STATE_CTIY) {
			cityId = mList.get(position).getId();
			pd.show();
			loadHospitalData(provinceId, cityId);
		} else {
			hospitalId = mList.get(position).getId();
			Intent i = new Intent();
			i.putExtra("name", mList.get(position).getName());
			i.putExtra("provinceid", provinceId);
			i.putExtra("cityid", cityId);
			i.putExtra("hospitalid", hospitalId);
			setResult(YaltaConstants.RESULT_CODE_SELECTHOSPITAL, i);
			finish();
		}
	}

	/** 省的信息 */
	private void loadProvinceData() {
		BizLayer.getInstance().getUserModule()
				.getProvinceInfo(this, new InfoListHandler() {
					@Override
					public void onGotListInfo(List<InfoList> list) {
						state = STATE_PROVINCE;
						mList.clear();
						mList = list;
						adapter = new InfoListAdapter();
						mListView.setAdapter(adapter);
						pd.dismiss();
					}
				});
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

	private class InfoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields an empty view instead of an exception.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Reuses the recycled row's Holder so findViewById runs once per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.info_list_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.info_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(mList.get(position).getName());
			// The listener is replaced on every bind so a recycled row acts on its current
			// position, not on the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i;
					// Branches on the kind chosen at launch, so each kind returns its own result
					// code and id key.
					switch (source) {
					case YaltaConstants.FROM_HOSPITAL:
						setHospitalInfo(position);
						break;
					case YaltaConstants.FROM_DEPARTMENT:
						i = new Intent();
						i.putExtra("name", mList.get(position).getName());
						i.putExtra("deptid", mList.get(position).getId());
						setResult(YaltaConstants.RESULT_CODE_SELECTDEPARMENT, i);
						finish();
						break;
					case YaltaConstants.FROM_TITLE:
						i = new Intent();
						i.putExtra("jobtitle", mList.get(position).getId());
						i.putExtra("name", mList.get(position).getName());
						setResult(YaltaConstants.RESULT_CODE_SELECTTITLE, i);
						finish();
						break;
					case YaltaConstants.FROM_CAREER:
						i = new Intent();
						i.putExtra("name", mList.get(position).getName());
						i.putExtra("experience", mList.get(position).getId());
						setResult(YaltaConstants.RESULT_CODE_SELECTCAREER, i);
						finish();
						break;
					}
				}
			});
			return convertView;
		}

		private class Holder {
			TextView tv;
		}
	}
}

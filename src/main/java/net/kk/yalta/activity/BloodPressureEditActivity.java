/*
 * Shows one patient's blood pressure readings for a date window and lets the user reply to the
 * reading that opened the screen with examination items and a remark. onCreate reads the userid
 * and dataid extras, sets a seven-day window, builds the views, then calls Measure and
 * addTestData; LoadDataListener fills the patient header, appends each page to bpb_list, selects a
 * row and fills the detail panel. Tapping a row refreshes that panel through updateView. Picking a
 * start or end date (requests 10 and 20) resets paging and refetches with reload set, and after
 * that scrolling to the bottom fetches further pages. Items picked in SearchCheckActivity (request
 * 30) collect in arcb_list, and commit posts them as bpdata.reply; on success the activity returns
 * result 1 and finishes.
 */
package net.kk.yalta.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.AnalysisReportChildAdapter;
import net.kk.yalta.adapter.BloodPressureAdapter;
import net.kk.yalta.adapter.SupportAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AccessoryBean;
import net.kk.yalta.bean.AnalysisReportChildBean;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.bean.BpdataBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.OnChangeListener;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.Utils;
import net.kk.yalta.view.CircularImage;

@SuppressLint("ClickableViewAccessibility")
public class BloodPressureEditActivity extends BaseActivity implements View.OnClickListener, OnChangeListener {

	private ImageView iv_image;

	private LinearLayout ll_case;

	private TextView tv_title;

	private LinearLayout ll_personinfo;

	private CircularImage civ_head;

	private TextView tv_patient_name;

	private TextView tv_patient_sex;

	private TextView tv_patient_age;

	private TextView tv_patient_location;

	private TextView tv_medicine;

	private TextView tv_uncomfortable;

	private LinearLayout ll_uncomfortable_discrip;

	private TextView tv_uncomfortable_discrip;

	private TextView tv_remarktime;

	private TextView tv_remark;

	private ImageView iv_unchecked;

	private ImageView iv_checked;

	private ListView lv_support;

	private SupportAdapter supportAdapter;

	private ListView blood_pressure_view;

	private BloodPressureAdapter adapter;

	private EditText et_content;

	private String content;

	private Button bt_commit;

	private LinearLayout ll_support;

	private LinearLayout ll_additional_information;

	/**
	 * Readings from every page loaded so far, in the order received; list row i is bpb_list index
	 * i-1 because of the header view, and the list is cleared whenever the date window changes.
	 */
	ArrayList<BpdataBean.BpdataItem> bpb_list = new ArrayList<BpdataBean.BpdataItem>();

	private LinearLayout ll_addcheck;

	/**
	 * Id of the reading this screen was opened for; it is compared as a string with each reading's
	 * id to pick the selected row and to hide or show the support panels.
	 */
	private String dataid;

	private String userid;

	SwipeMenuListView lv_view;

	AnalysisReportChildAdapter arc_adapter;

	/**
	 * Examination items the user is adding to the reply; commit serializes the whole list to JSON,
	 * and onActivityResult rejects an id that is already present.
	 */
	List<AnalysisReportChildBean> arcb_list = new ArrayList<AnalysisReportChildBean>();

	private ArrayList<AccessoryBean> mData;

	/**
	 * Items parsed from the selected reading's examination JSON, shown read-only through
	 * supportAdapter.
	 */
	private ArrayList<AnalysisReportChildBean> examinationList;

	private TextView tv_contentnum;

	private LinearLayout bt_commit_add;
	private RequestQueue mRequestQueue;
	private Dialog progressDialog;
	protected BpdataBean.Userdata userdata;

	private ScrollView sc_view;

	private LinearLayout end_time;

	private LinearLayout start_time;

	/**
	 * Upper bound of the query window in milliseconds; a picked end date is stored as the start of
	 * the following day.
	 */
	private long endtime;

	private long starttime;

	private TextView tv_start_time;

	private TextView tv_end_time;

	/**
	 * One-based page number for bpdata.query; it advances only after a non-empty page and resets
	 * to 1 when either date changes.
	 */
	private int pageindex;

	private int pagesize;

	/**
	 * Index into bpb_list of the reading shown in the detail panel; it must be a valid index
	 * whenever updateView or the non-load-more branch of LoadDataListener reads it.
	 */
	private int checkIndex;

	/**
	 * Copied from the server's list.iscontinue on each successful load; once false, scrolling to
	 * the bottom stops requesting pages.
	 */
	private boolean iscontinue;

	/**
	 * False until a date is picked; while false, the query carries dataid and scroll paging is
	 * disabled, and once true the adapter is invalidated rather than merely changed after a load.
	 */
	private boolean reload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressureedit);
		// The queue belongs to this activity and is stopped in onDestroy, so pending responses are
		// not delivered after the screen is gone.
		mRequestQueue = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		examinationList = new ArrayList<AnalysisReportChildBean>();
		userid = intent.getStringExtra("userid");
		dataid = intent.getStringExtra("dataid");
		LogUtils.logErro("kktest", "userid:"+userid+"dataid:"+dataid);
		// 结束
		endtime = System.currentTimeMillis();
		// 开始
		starttime = System.currentTimeMillis() - (long) 1000 * 60 * 60 * 24 * 7;
		pageindex = 1;
		pagesize = 10;
		checkIndex = 0;
		iscontinue = true;
		reload = false;
		// initView must run first: Measure reads blood_pressure_view and sc_view, and
		// addTestData's listener writes to the text views it finds.
		initView();
		Measure();
		addTestData();
	}

	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Sizes the readings list inside the outer ScrollView and decides whether the list or the
	 * ScrollView gets vertical drags; LoadDataListener calls it again after each load because the
	 * size depends on bpb_list.size().
	 */
	private void Measure() {
		// With fewer than six readings the list is sized to fit: one 40 dp row per reading plus
		// the header row plus 4 dp, e.g. 3 readings give (3+1)*40+4 = 164 dp, so nothing inside
		// needs to scroll.
		if (bpb_list.size() < 6) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(this, (bpb_list.size() + 1) * 40 + 4));
			params.leftMargin = Utils.dip2px(this, 15);
			params.rightMargin = Utils.dip2px(this, 15);
			params.topMargin = Utils.dip2px(this, 10);
			blood_pressure_view.setLayoutParams(params);
			int pading = Utils.dip2px(this, 2);
			blood_pressure_view.setPadding(pading, pading, pading, pading);
			// The list is fully shown here, so the ScrollView is left free to intercept drags and
			// scroll the page; returning false lets the list still get clicks.
			blood_pressure_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventAction = event.getActionMasked();
					switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;

					case MotionEvent.ACTION_MOVE:
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;
					}
					return false;
				}
			});
		} else {
			// Six or more readings get a fixed 240 dp window, so the rows scroll inside the list.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(this, 240));
			params.leftMargin = Utils.dip2px(this, 15);
			params.rightMargin = Utils.dip2px(this, 15);
			params.topMargin = Utils.dip2px(this, 10);
			blood_pressure_view.setLayoutParams(params);
			int pading = Utils.dip2px(this, 2);
			blood_pressure_view.setPadding(pading, pading, pading, pading);
			blood_pressure_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventAction = event.getActionMasked();
					switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						// On touch down the ScrollView is told not to intercept, so a drag scrolls
						// the inner list; UP and CANCEL hand interception back so the page can
						// scroll again.
						sc_view.requestDisallowInterceptTouchEvent(true);

						break;

					case MotionEvent.ACTION_MOVE:
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;

					}
					return false;
				}

			});
		}
	}

	/**
	 * Handles the reply post: the server message is always toasted, code 4 opens the login prompt,
	 * code 1 returns result 1 to the caller and closes the screen, and any other code leaves the
	 * screen open.
	 */
	private Response.Listener<BaseItem> CommitDataListener() {

		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(), response.msg);
				if (response.code == 4) {
					Util.showGoLoginDialog(BloodPressureEditActivity.this);
				} else if (response.code == 1) {
					setResult(1);
					finish();
				}
			}
		};
	}

	public void addTestData() {
		// A type of -1 means no network, in which case only a toast is shown and nothing is sent.
		if(CheckNetUtils.getAPNType(this) == -1){
			ToastUtils.ShowShort(this, R.string.network_failed);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;
			// dataid is sent only on the first load; once a date has been picked the query is
			// bounded by the dates and paging alone.
			if(!reload){
				params.put("dataid", dataid);
			}
			params.put("action", "bpdata.query");
			params.put("pageindex", ""+pageindex);
			params.put("pagesize", ""+pagesize);
			params.put("starttime", ""+starttime);
			params.put("endtime", ""+endtime);
			params.put("patientid", userid);
			params.put("accesstoken", accesstoken);
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			// The parameters, including the default ones from UrlBuilder, are encoded into the URL
			// of a GET request.
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			GsonRequest<BpdataBean> gsonRequest = new GsonRequest<BpdataBean>(url, BpdataBean.class, null, LoadDataListener(), DataErrorListener());
			// 20-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
			// waits 20 seconds.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
			// The dialog is kept in progressDialog so that whichever listener fires, success or
			// error, can close it.
			progressDialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("血压管理");

		ll_personinfo = (LinearLayout) findViewById(R.id.ll_personinfo);
		ll_personinfo.setOnClickListener(this);

		ll_additional_information = (LinearLayout) findViewById(R.id.ll_additional_information);
		ll_support = (LinearLayout) findViewById(R.id.ll_support);
		ll_addcheck = (LinearLayout) findViewById(R.id.ll_addcheck);
		ll_edit_infomation = (LinearLayout) findViewById(R.id.ll_edit_infomation);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);

		lv_support = (ListView) findViewById(R.id.lv_support);
		View headview = View.inflate(getApplicationContext(), R.layout.supportview, null);
		lv_support.addHeaderView(headview);
		supportAdapter = new SupportAdapter(this);
		lv_support.setAdapter(supportAdapter);

		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_remarktime = (TextView) findViewById(R.id.tv_remarktime);
		tv_uncomfortable_discrip = (TextView) findViewById(R.id.tv_uncomfortable_discrip);
		ll_uncomfortable_discrip = (LinearLayout) findViewById(R.id.ll_uncomfortable_discrip);
		tv_uncomfortable = (TextView) findViewById(R.id.tv_uncomfortable);
		tv_medicine = (TextView) findViewById(R.id.tv_medicine);

		tv_patient_location = (TextView) findViewById(R.id.tv_patient_location);
		tv_patient_age = (TextView) findViewById(R.id.tv_patient_age);
		tv_patient_sex = (TextView) findViewById(R.id.tv_patient_sex);
		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);

		iv_unchecked = (ImageView) findViewById(R.id.iv_unchecked);
		iv_checked = (ImageView) findViewById(R.id.iv_checked);
		iv_checked.setOnClickListener(this);
		civ_head = (CircularImage) findViewById(R.id.civ_head);
		civ_head.setImageResource(R.drawable.default_use);

		sc_view = (ScrollView) findViewById(R.id.sc_view);

		blood_pressure_view = (ListView) findViewById(R.id.lv_blood_view);
		bt_commit_add = (LinearLayout) findViewById(R.id.bt_commit_add);
		bt_commit_add.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		start_time = (LinearLayout) findViewById(R.id.start_time);
		start_time.setOnClickListener(this);

		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setText(DataFormatUtils.timeToDataForDian(starttime));

		end_time = (LinearLayout) findViewById(R.id.end_time);
		end_time.setOnClickListener(this);

		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setText(DataFormatUtils.timeToDataForDian(endtime));

		lv_view = (SwipeMenuListView) findViewById(R.id.lv_view);
		arc_adapter = new AnalysisReportChildAdapter(this, arcb_list, lv_view);
		arc_adapter.setListener(this);
		lv_view.setAdapter(arc_adapter);
		
		View inflate = View.inflate(getApplicationContext(), R.layout.bloodheadview, null);
		// The header becomes position 0, which shifts every reading one row down; the item click
		// handler subtracts 1 to get back to bpb_list.
		blood_pressure_view.addHeaderView(inflate);
		adapter = new BloodPressureAdapter(this, dataid);
		blood_pressure_view.setAdapter(adapter);
		// Called before any data has arrived, so the selection it posts targets whatever the
		// adapter holds when the posted runnable runs.
		scrollMyListViewToBottom();

		ll_case = (LinearLayout) findViewById(R.id.ll_case);

		et_content = (EditText) findViewById(R.id.et_content);
		tv_contentnum = (TextView) findViewById(R.id.tv_contentnum);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the remark at 500 characters: the text is cut back and the cursor moved to
				// the end; setText triggers this watcher again, but the length is then exactly
				// 500, so it does not repeat.
				if (s.toString().length() > 500) {
					et_content.setText(s.toString().substring(0, 500));
					Toast.makeText(BloodPressureEditActivity.this, "最多只能输入500个汉字", Toast.LENGTH_LONG).show();
					et_content.setSelection(500);
				}
			}
		});

		blood_pressure_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.logErro("kktest", position+"");
				// position 0 is the header view
				if (position == 0) {
					return;
				}else {
					checkIndex = position-1;
					for (int i = 0; i < bpb_list.size(); i++) {
						bpb_list.get(i).ischecked = false;
					}

					bpb_list.get(position - 1).ischecked = true;
					adapter.notifyDataSetChanged();
					updateView();
				}

			}
		});

		blood_pressure_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Paging fires only when the list settles with its last row visible, a date
					// has been picked, more than 1000 ms have passed since the last page request
					// and the server has said more data exists.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 这里实现加载更多
						LogUtils.logErro("kktest", "底部底部底部底部底部底部底部底部底部底部底部底部");
						if (reload && (System.currentTimeMillis() - lastLoadTime) > 1000 && iscontinue) {
							// isLoadMore tells LoadDataListener to append rows without moving the
							// selection or rewriting the detail panel.
							isLoadMore = true;
							addTestData();
							lastLoadTime = System.currentTimeMillis();
						}
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Time of the last scroll-triggered page request, used for the one-second throttle.
	 */
	private long lastLoadTime;

	protected boolean isLoadMore;

	private LinearLayout ll_edit_infomation;

	@Override
	public void onClick(View v) {
		Intent intents;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_commit_add:
			intents = new Intent(this, SearchCheckActivity.class);
			intents.putExtra("type", 3);
			startActivityForResult(intents, 30);
			break;
		case R.id.ll_personinfo:
			// userdata is set only by a successful load, so before then tapping the patient header
			// does nothing.
			if (userdata == null) {
				break;
			}
			Intent intent = new Intent(this, PatientDetailActivity.class);
			intent.putExtra("tag", "2");
			intent.putExtra("patientId", userid);
			intent.putExtra("patientId", userid + "");
			intent.putExtra("sex", userdata.sex);
			intent.putExtra("name", userdata.name);
			startActivity(intent);
			break;
		case R.id.start_time:
			// The start picker gets the current end as its bound and the current start as its
			// initial value. The end picker below mirrors this. A picked end is stored as the next
			// day's start, so the end day is endtime - 1.
			intent = new Intent(this, ChooseBloodPressureDateActivity.class);
			intent.putExtra("endtime", endtime - 1);
			intent.putExtra("showStartTime", starttime);
			startActivityForResult(intent, 10);
			break;
		case R.id.end_time:
			intents = new Intent(this, ChooseBloodPressureDateActivity.class);
			intents.putExtra("starttime", starttime);
			intents.putExtra("showEndTime", endtime - 1);
			startActivityForResult(intents, 20);
			break;
		// Swaps the two option icons to show the add-items choice, then opens the same search
		// screen as the add button, with request 30.
		case R.id.iv_checked:
			iv_checked.setImageResource(R.drawable.checked);

			iv_unchecked.setImageResource(R.drawable.complish_info_unselected);
			intents = new Intent(this, SearchCheckActivity.class);
			intents.putExtra("type", 3);
			startActivityForResult(intents, 30);
			break;
		case R.id.bt_commit:
			commit();

			break;
		}

	}

	/**
	 * Posts the reply for dataid: examination items as a JSON array in jsondata and the trimmed
	 * remark; an empty arcb_list is sent as "[]".
	 */
	private void commit() {
		if(CheckNetUtils.getAPNType(this) == -1){
			ToastUtils.ShowShort(this, R.string.network_failed);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "bpdata.reply");
			params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
			params.put("dataid", dataid + "");
			params.put("patientid", userid);
			Gson gson = new Gson();
			String json = gson.toJson(arcb_list);
			LogUtils.logErro("kktest", json);
			params.put("jsondata", json);
			params.put("remark", et_content.getText().toString().trim());
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			String url = YaltaConstants.KEIV_URL;
			// Unlike the query, this is a POST to the fixed KEIV_URL with the parameters passed to
			// the request rather than put in the URL.
			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(url, BaseItem.class, null, CommitDataListener(), DataErrorListener(), params);
			progressDialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍候");
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent, as when the picker is left without choosing, changes nothing.
		if (data != null) {
			switch (requestCode) {
			case 30:
				AnalysisReportChildBean arcb = new AnalysisReportChildBean();
				arcb.setId(data.getExtras().getString("id"));
				// An id already in arcb_list is refused with a toast, so each examination item
				// appears at most once in the reply.
				boolean isRepeteData = setRepeteData(data.getExtras().getString("id"));
				if (isRepeteData) {
					Toast.makeText(this, "请勿添加重复检查项", Toast.LENGTH_LONG).show();
				} else {
					arcb.setValue1(data.getExtras().getString("first_name"));
					arcb.setName(data.getExtras().getString("second_name"));
					arcb.setValue2(data.getExtras().getString("third_name"));
					arcb.setValue3(data.getExtras().getString("third_child_name"));
					arcb.setRemark(data.getExtras().getString("remark"));
					arcb_list.add(arcb);
					// Adding the first item switches the layout from the two option icons to the
					// add button.
					setLayoutVisiable();
					arc_adapter.notifyDataSetChanged();
				}
				break;
			case 10:
				String start_time = data.getExtras().getString("birthday");
				System.out.println("======start_time====" + start_time);
				tv_start_time.setText(start_time);
				// A new start date restarts the query from page 1 with an empty list, selection 0
				// and reload on, so the refetch no longer carries dataid.
				starttime = DataFormatUtils.dataToTimeDian(start_time);
				pageindex = 1;
				pagesize = 10;
				checkIndex = 0;
				bpb_list.clear();
				adapter.setData(bpb_list);
				adapter.notifyDataSetChanged();
				isLoadMore = false;
				reload = true;
				iscontinue = true;
				addTestData();
				break;
			case 20:
				String end_time = data.getExtras().getString("birthday");
				System.out.println("======start_time====" + end_time);
				tv_end_time.setText(end_time);
				// include the whole selected end day
				endtime = DataFormatUtils.dataToTimeDian(end_time) + (long) 24 * 60 * 60 * 1000;
				pageindex = 1;
				pagesize = 10;
				checkIndex = 0;
				bpb_list.clear();
				adapter.setData(bpb_list);
				adapter.notifyDataSetChanged();
				isLoadMore = false;
				reload = true;
				iscontinue = true;
				addTestData();
				break;

			}
		}
	}

	/**
	 * Scans every item and returns true if any id equals the given one; it compares through
	 * bean.getId(), so each stored item needs a non-null id.
	 */
	public boolean setRepeteData(String Id) {
		boolean isRepeteData = false;
		for (AnalysisReportChildBean bean : arcb_list) {
			if (bean.getId().equals(Id)) {
				isRepeteData = true;
			}
		}
		return isRepeteData;
	}

	private void scrollMyListViewToBottom() {
		// Posting defers the scroll until the list has been laid out; getCount includes the
		// header, so with no readings the selection is row 0.
		blood_pressure_view.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				blood_pressure_view.setSelection(adapter.getCount() - 1);
			}
		});
	}

	@Override
	public void updateContent(int type) {
	}

	/**
	 * Removes the first item whose id equals medicineId; the break is needed because removing from
	 * arcb_list while the for-each keeps iterating would throw ConcurrentModificationException.
	 */
	@Override
	public void updateContent(String medicineId, int id) {
		for (AnalysisReportChildBean bean : arcb_list) {
			if (medicineId.equals(bean.getId())) {
				arcb_list.remove(bean);
				break;
			}
		}
		setLayoutVisiable();
		arc_adapter.notifyDataSetChanged();

	}

	/**
	 * With at least one item, the two option icons are hidden and the add button and divider
	 * shown; with none, the icons return and are reset to their initial images.
	 */
	public void setLayoutVisiable() {
		if (arcb_list.size() > 0) {
			iv_unchecked.setVisibility(View.GONE);
			iv_checked.setVisibility(View.GONE);
			bt_commit_add.setVisibility(View.VISIBLE);
			findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		} else {
			iv_unchecked.setVisibility(View.VISIBLE);
			iv_checked.setVisibility(View.VISIBLE);
			iv_unchecked.setImageResource(R.drawable.complish_info_selected);
			iv_checked.setImageResource(R.drawable.unchecked);
			bt_commit_add.setVisibility(View.GONE);
			findViewById(R.id.view_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Handles each bpdata.query response; code 4 opens the login prompt and only code 1 changes
	 * the screen.
	 */
	private Response.Listener<BpdataBean> LoadDataListener() {
		return new Response.Listener<BpdataBean>() {
			@Override
			public void onResponse(BpdataBean response) {
				ProgressDialogUtils.Close(progressDialog);
				if (response.code == 4) {
					Util.showGoLoginDialog(BloodPressureEditActivity.this);
				} else if (response.code == 1) {
					// Stored so that tapping the patient header can open the patient's detail
					// screen.
					userdata = response.data.userdata;

					iscontinue=response.data.list.iscontinue;
					imageLoader.displayImage(response.data.userdata.avator, civ_head, DisplayOptions.getOption());
					tv_patient_name.setText(response.data.userdata.name);
					// Sex 1 and 2 get their own labels; any other value shows the third,
					// undisclosed label.
					if (response.data.userdata.sex == 1) {
						tv_patient_sex.setText("男");
					} else if (response.data.userdata.sex == 2) {
						tv_patient_sex.setText("女");
					} else {
						tv_patient_sex.setText("保密");
					}
					tv_patient_age.setText(response.data.userdata.age + "岁");

					// When province and city are equal the name is shown once; otherwise as
					// "city,province".
					if (response.data.userdata.province.equals(response.data.userdata.city)) {
						tv_patient_location.setText(response.data.userdata.province);
					} else {
						tv_patient_location.setText(response.data.userdata.city + "," + response.data.userdata.province);
					}
					if (response.data.list.data.size()!=0) {
						ArrayList<BpdataBean.BpdataItem> data = response.data.list.data;
						bpb_list.addAll(response.data.list.data);
						
						// Looks through every loaded reading for the one matching dataid, with the
						// last match winning; if that reading is already replied to, the add and
						// commit controls are hidden and the support panels shown.
						for (int i = 0; i <bpb_list.size(); i++) {
							if (dataid.equals(bpb_list.get(i).id+"")) {
								checkIndex=i;
								if (bpb_list.get(checkIndex).isreplied) {
									ll_addcheck.setVisibility(View.GONE);
									ll_edit_infomation.setVisibility(View.GONE);
									bt_commit.setVisibility(View.GONE);
									ll_support.setVisibility(View.VISIBLE);
									ll_additional_information.setVisibility(View.VISIBLE);
								} 
							}
						
						}
						// Appended pages keep the current selection; on a first or reloaded page,
						// the matched row, or row 0 after a date change, is marked.
						if (!isLoadMore) {
							bpb_list.get(checkIndex).ischecked = true;
						}
						adapter.setData(bpb_list);
						if (reload) {
							adapter.notifyDataSetInvalidated();
						}else{
							adapter.notifyDataSetChanged();
						}
						// Recomputed because the number of readings decides between the fitted
						// height and the 240 dp window.
						Measure();
						// A page appended by scrolling only extends the list, so the flag is
						// cleared and the detail panel is left as it was.
						if (isLoadMore == true) {
							isLoadMore = false;
						} else {

							if (bpb_list.get(checkIndex).medicine) {
								tv_medicine.setText("是");
							} else {
								tv_medicine.setText("否");
							}
							if (dataid.equals(bpb_list.get(checkIndex).id+"")) {
								LogUtils.logErro("kktest", "相同");
								ll_support.setVisibility(View.GONE);
								ll_additional_information.setVisibility(View.GONE);
							}else{
								LogUtils.logErro("kktest", "不相同");
								ll_support.setVisibility(View.VISIBLE);
								ll_additional_information.setVisibility(View.VISIBLE);
								}
							if (bpb_list.get(checkIndex).uncomfortable) {
								tv_uncomfortable.setText("是");
								ll_uncomfortable_discrip.setVisibility(View.VISIBLE);
								tv_uncomfortable_discrip.setText(response.data.list.data.get(checkIndex).description);
							} else {
								tv_uncomfortable.setText("否");
								ll_uncomfortable_discrip.setVisibility(View.GONE);
							}

							tv_remark.setText(bpb_list.get(checkIndex).remark);
							tv_remarktime.setText(bpb_list.get(checkIndex).time);
							//图片
							ArrayList<String> filelist = bpb_list.get(checkIndex).filelist;
							showView(filelist);
							
							
							// The examination JSON is parsed only when non-empty; otherwise
							// supportAdapter keeps the data it already holds.
							if (bpb_list.get(checkIndex).examination.length()!=0) {
								Gson gson = new Gson();
								examinationList=gson.fromJson(bpb_list.get(checkIndex).examination,new TypeToken<List<AnalysisReportChildBean>>(){}.getType());
								supportAdapter.setData(examinationList);
								supportAdapter.notifyDataSetChanged();
							}
						
						}
						// Advanced only after a non-empty page, so an empty page repeats the same
						// pageindex on the next request.
						pageindex++;
					} else {
						// An empty page with no earlier readings blanks the whole detail panel; an
						// empty page after earlier pages changes nothing.
						if (bpb_list.size() == 0) {
							adapter.setData(bpb_list);
							adapter.notifyDataSetChanged();
							Measure();
							tv_medicine.setText(" ");
							tv_uncomfortable.setText(" ");
							ll_uncomfortable_discrip.setVisibility(View.GONE);
							showView(new ArrayList<String>());
							examinationList.clear();
							supportAdapter.setData(examinationList);
							supportAdapter.notifyDataSetChanged();
							tv_remark.setText(" ");
							tv_remarktime.setText(" ");
						}
					}

				}
			}

			
		};
	}

	/**
	 * Shared by the query and the reply post: closes whichever dialog is open and shows the
	 * network-failure toast.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	private void showView(ArrayList<String> data) {
		// A null list leaves the current thumbnails in place; otherwise all are removed and
		// rebuilt, one per URL, in list order.
		if (data != null) {
			ll_case.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				// Each click handler captures its own position, so a thumbnail opens
				// OriImageActivity with its own URL.
				final int position = i;
				View view = View.inflate(getApplicationContext(), R.layout.item_addpictureforfolder, null);
				iv_image = (ImageView) view.findViewById(R.id.iv_image);
				imageLoader.displayImage(data.get(i), iv_image, DisplayOptions.getOption());
				iv_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BloodPressureEditActivity.this, OriImageActivity.class);
						intent.putExtra("url", data.get(position));
						startActivity(intent);
					}
				});
				ll_case.addView(view, i);
			}
		} else {
			return;
		}
	}

	/**
	 * Refills the detail panel from bpb_list at checkIndex after a row tap; unlike
	 * LoadDataListener, an empty examination string clears the support list.
	 */
	protected void updateView() {
		// Support panels are hidden for the reading this screen was opened for and shown for any
		// other reading.
		if (dataid.equals(bpb_list.get(checkIndex).id+"")) {
			LogUtils.logErro("kktest", "相同");
			ll_support.setVisibility(View.GONE);
			ll_additional_information.setVisibility(View.GONE);
		}else{
			LogUtils.logErro("kktest", "不相同");
			ll_support.setVisibility(View.VISIBLE);
			ll_additional_information.setVisibility(View.VISIBLE);
		}
		if (bpb_list.get(checkIndex).medicine) {
			tv_medicine.setText("是");
		} else {
			tv_medicine.setText("否");
		}
		if (bpb_list.get(checkIndex).uncomfortable) {
			tv_uncomfortable.setText("是");
			ll_uncomfortable_discrip.setVisibility(View.VISIBLE);
			tv_uncomfortable_discrip.setText(bpb_list.get(checkIndex).description);
		} else {
			tv_uncomfortable.setText("否");
			ll_uncomfortable_discrip.setVisibility(View.GONE);
		}

		tv_remark.setText(bpb_list.get(checkIndex).remark);
		tv_remarktime.setText(bpb_list.get(checkIndex).time);
		ArrayList<String> filelist = bpb_list.get(checkIndex).filelist;
		showView(filelist);
		Gson gson = new Gson();
		if (bpb_list.get(checkIndex).examination.length()!=0) {
			examinationList=gson.fromJson(bpb_list.get(checkIndex).examination,new TypeToken<List<AnalysisReportChildBean>>(){}.getType());
			supportAdapter.setData(examinationList);
			supportAdapter.notifyDataSetChanged();
		}else{
			examinationList.clear();
			supportAdapter.setData(examinationList);
			supportAdapter.notifyDataSetChanged();
		}
	}
	
}

/*
 * Shows one patient's blood-pressure readings for a date range, which defaults to the last seven
 * days, with the patient's profile and the details of one selected reading. addTestData queues a
 * paged Volley request. LoadDataListener appends each page to bpb_list, marks the reading at
 * checkIndex and fills the detail views, while DataErrorListener only closes the dialog and shows
 * a toast. Item clicks change checkIndex and call updateView. Scrolling to the bottom loads the
 * next page while the server reports more data. A new start or end date resets paging, clears the
 * list and reloads from page one.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.adapter.BloodPressureAdapter;
import net.kk.yalta.adapter.SupportAdapter;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.AccessoryBean;
import net.kk.yalta.bean.AnalysisReportChildBean;
import net.kk.yalta.bean.BpdataBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.LogUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.utils.Utils;
import net.kk.yalta.view.CircularImage;

/**
 * Handles clicks for the back button, the patient-info block and both date selectors; list clicks
 * and scrolling use anonymous listeners set in initWidget.
 */
public class BloodPressureManagerActivity extends BaseActivity implements
		View.OnClickListener {
	//加载数据时的进度对话框
	private Dialog progressDialog;
	//整个页面的滚动布局
	private ScrollView sc_view;
	//两个时间的显示部分
	private TextView tv_start_time;
	private TextView tv_end_time;
	//文本框控件
	private TextView tv_patient_name; //病人名字
	private TextView tv_patient_sex;//病人性别
	private TextView tv_patient_age;//病人年龄
	private TextView tv_patient_location;//病人家庭地址
	private TextView tv_medicine;//病人吃药情况
	private TextView tv_uncomfortable;//病人是否不舒服
	private TextView tv_uncomfortable_discrip;//病人不舒服说明
	private TextView tv_remark;//病人备注
	private TextView tv_remarktime;//备注时间
	private TextView tv_title;//标题栏
	//圆形图片和病例图片控件
	private CircularImage civ_head;//病人头像
	private ImageView iv_image;//病例图片 会出现的时候是多张图片  动态的生成控件
	//此页面的所有ListView所用到的适配
	private BloodPressureAdapter adapter;//血压管理视图
	private SupportAdapter supportAdapter; //适配佐证小数据
	//此页面中的listview控件
	private ListView lv_support; //佐证小数据
	private ListView blood_pressure_view;//血压管理
	//此页面的所有布局控件   病例图片布局，病人详情布局和不舒服说明布局
	private LinearLayout ll_case;//病例布局
	private LinearLayout ll_personinfo;//病人信息布局
	private LinearLayout ll_uncomfortable_discrip; //不舒服说明布局，当不舒服时这个布局会显示，否则会隐藏
	//此页面用到的字段说明
	private int checkIndex;//血压管理listView选中位置的下标
	/**
	 * Sent as the patientid parameter and forwarded to the patient detail screen.
	 */
	private String userid;//这个就是病人的Id--主要用到它网络请求数据用
	/**
	 * Epoch milliseconds, exclusive upper bound; a picked end date is stored as midnight of the
	 * following day.
	 */
	private long endtime; //结束时间
	private long starttime;//开始时间
	/**
	 * Epoch milliseconds of the last scroll-triggered load, used to ignore bottom hits within one
	 * second of it.
	 */
	private long lastLoadTime;//上一次加载的时间，listView滚动到底部加载下一页时用来避免连续加载
	/**
	 * One-based page number sent to the server; it advances only after a non-empty page arrives.
	 */
	private int pageindex;//网络请求第几页
	private int pagesize;//网络加载的数据集合的数量默认为10条
	/**
	 * Copied from each successful response; while false, scrolling to the bottom no longer
	 * requests pages.
	 */
	private boolean iscontinue;//是否下一个页面还有数据
	/**
	 * Set when the date range changes so the next non-empty page invalidates the adapter instead
	 * of just notifying a change; cleared once that page is shown.
	 */
	private boolean reload;//是否因更换时间而重新加载
	//病人详情信息
	private BpdataBean.Userdata userdata;
	
	//此页面的所有集合数据
	ArrayList<BpdataBean.BpdataItem> bpb_list=new ArrayList<>();
	/**
	 * Parsed from the selected reading's examination JSON string and handed to supportAdapter.
	 */
	private ArrayList<AnalysisReportChildBean> examinationList;
	private ArrayList<AccessoryBean> mData;
	//数据请求的队列
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure_manager);
		/* 数据请求的队列 */
		mRequestQueue = Volley.newRequestQueue(this);
		//获取传递过来的值
		Intent intent = getIntent();
		
		//集合的初始化
		examinationList=new ArrayList<>();
		// The range fields must be set before initWidget, which writes them into the date labels,
		// and before addTestData, which sends them.
		userid=intent.getStringExtra("userid");
		endtime = System.currentTimeMillis();
		// Seven days back: 1000*60*60*24*7 = 604,800,000 ms before the current time.
		starttime=System.currentTimeMillis() - (long) 1000 * 60 * 60 * 24 * 7;
		//先给网络请求写好条件
		pageindex = 1;
		pagesize = 10;
		checkIndex=0;//默认选中第一条血压数据
		iscontinue=true;//这里赋值因为涉及到listview滚动时的加载	
        reload=false;
		initWidget();
		addListener();
		// Called last because the response listener writes into views found by initWidget.
		addTestData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, ending its dispatcher threads.
		mRequestQueue.stop();
	}

	/**
	 * Sizes the readings list to fit its rows up to a cap. With n readings below 6, height is
	 * (n+1)*40+4 dp, counting the header row; for n=3 that is 164 dp. At 6 or more the height is
	 * fixed at 240 dp, since 6 rows would already need 284 dp.
	 */
	private void Measure() {
		if (bpb_list.size()<6) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, (bpb_list.size()+1)*40+4));
			params.leftMargin = Utils.dip2px(this, 15);
			params.rightMargin = Utils.dip2px(this, 15);
			params.topMargin = Utils.dip2px(this, 10);
			blood_pressure_view.setLayoutParams(params);
			int pading = Utils.dip2px(this, 2);
			blood_pressure_view.setPadding(pading, pading, pading, pading);
			// In the short, fully visible case the list never asks the outer ScrollView to stop
			// intercepting, so drags scroll the whole page.
			blood_pressure_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventAction = event.getActionMasked(); // 获取状态
					switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;
					}
					return false;
				}
			});
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 240));
			params.leftMargin = Utils.dip2px(this, 15);
			params.rightMargin = Utils.dip2px(this, 15);
			params.topMargin = Utils.dip2px(this, 10);
			blood_pressure_view.setLayoutParams(params);
			int pading = Utils.dip2px(this, 2);
			blood_pressure_view.setPadding(pading, pading, pading, pading);
			// In the capped case a press blocks the ScrollView from stealing the gesture so the
			// list scrolls itself; release or cancel hands control back.
			blood_pressure_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventAction = event.getActionMasked(); // 获取状态
					switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						sc_view.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						sc_view.requestDisallowInterceptTouchEvent(false);
						break;
					}
					return false;
				}
			});
		}	
	}

	/**
	 * 请求血压数据
	 */
	public void addTestData() {
		// 检查网络状态
		int status = CheckNetUtils.getAPNType(this);
		// getAPNType returning -1 is treated as no connection: only a toast, with no request and
		// no dialog.
		if (status == -1) {
			ToastUtils.ShowShort(this, R.string.network_failed);
		} else {
			// 与 UrlBuilder 协议的参数
			Map<String, String> params = new HashMap<String, String>();
			// accesstoken
				String accesstoken = BaseApplication.getInstance()
						.getUserInfoBean().accesstoken;
			// 请求URL 协议的参数
			params.put("action", "bpdata.query");
			// Paging and range values are sent as decimal strings; the times are epoch
			// milliseconds.
			params.put("pageindex", pageindex + "");
			params.put("pagesize", pagesize + "");
			params.put("starttime", starttime + "");
			params.put("endtime", endtime + "");
			params.put("patientid", userid);
			params.put("accesstoken", accesstoken);//accesstoken
			// 添加默认参数 必选
			params.putAll(UrlBuilder.getInstance().getDefaultParams());

			// 生成 最新的地址
			String url = UrlBuilder.getInstance().makeRequestV2(params);
			// 封装 GsonRequest 请求
			GsonRequest<BpdataBean> gsonRequest = new GsonRequest<>(url,
					BpdataBean.class, null, LoadDataListener(),
					DataErrorListener());
			
			// 打印接口名
			LogUtils.logErro("kktest", "bpdata.query");
			System.out.println("````````````bpdata.query");
			// 超时20秒，重试1次
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			mRequestQueue.add(gsonRequest);
			// 获取 Dialog
			progressDialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...",
					true);
		}
	}
	private void addListener() {
		// 顶部返回
		//开始时间 selectbtton 点击器
		//结束时间 selectbtton 点击器
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.start_time).setOnClickListener(this);
		findViewById(R.id.end_time).setOnClickListener(this);
	}
	private void initWidget() {
		// 获取病人详情的布局
		ll_personinfo=(LinearLayout) findViewById(R.id.ll_personinfo);
		ll_personinfo.setOnClickListener(this);
		lv_support=(ListView) findViewById(R.id.lv_support);
		View headview = View.inflate(getApplicationContext(), R.layout.supportview, null);
		lv_support.addHeaderView(headview);
		supportAdapter=new SupportAdapter(this);
		lv_support.setAdapter(supportAdapter);
		
		//文本控件的获取
		tv_remark=(TextView) findViewById(R.id.tv_remark);
		tv_remarktime=(TextView) findViewById(R.id.tv_remarktime);
		tv_uncomfortable_discrip=(TextView) findViewById(R.id.tv_uncomfortable_discrip);
		ll_uncomfortable_discrip=(LinearLayout) findViewById(R.id.ll_uncomfortable_discrip);
		tv_uncomfortable=(TextView) findViewById(R.id.tv_uncomfortable);
		tv_medicine=(TextView) findViewById(R.id.tv_medicine);
		tv_patient_location=(TextView) findViewById(R.id.tv_patient_location);
		tv_patient_age=(TextView) findViewById(R.id.tv_patient_age);
		tv_patient_sex=(TextView) findViewById(R.id.tv_patient_sex);
		tv_patient_name=(TextView) findViewById(R.id.tv_patient_name);
		//图片控件的获取
		civ_head=(CircularImage) findViewById(R.id.civ_head);
		//病例图片的图片布局
		ll_case=(LinearLayout) findViewById(R.id.ll_case);
		//整个页面的滚动布局
		sc_view=(ScrollView) findViewById(R.id.sc_view);
		//血压管理控件
		blood_pressure_view=(ListView) findViewById(R.id.lv_blood_view);
		//标题控件
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("血压管理");
		//开始时间的赋值
		tv_start_time=(TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setText(DataFormatUtils.timeToDataForDian(starttime));
		//结束时间的赋值
		tv_end_time=(TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setText(DataFormatUtils.timeToDataForDian(endtime));
		View inflate = View.inflate(getApplicationContext(), R.layout.bloodheadview, null);
		//给listView添加头部
		blood_pressure_view.addHeaderView(inflate);
		//适配刚开始是什么都没有
		adapter=new BloodPressureAdapter(this, "0");
		blood_pressure_view.setAdapter(adapter);
		blood_pressure_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.logErro("kktest", position+"");
				// Position 0 is the header view added in initWidget, so clicks on it are ignored
				// and row positions are shifted down by one.
				if (position==0) {
				}else {
					checkIndex=position-1;
					// Clears every flag before setting one so exactly one reading is marked
					// checked.
					for (int i = 0; i < bpb_list.size(); i++) {
						bpb_list.get(i).ischecked=false;
					}
					bpb_list.get(position-1).ischecked=true;
					adapter.notifyDataSetChanged();
					updateView();
				}
				
			}
		});
		//给listView添加滚动监听
		blood_pressure_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 switch (scrollState) {  
		         case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
		             // 当不滚动时  
		             // 判断滚动到底部  
		             if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
		            	 LogUtils.logErro("kktest", "底部底部底部底部底部底部底部底部底部底部底部");
		            	 // Needs more pages reported by the server and at least 1000 ms since the
		            	 // previous scroll-triggered load; lastLoadTime is set after queueing.
		            	 if (System.currentTimeMillis() - lastLoadTime > 1000&&iscontinue) {
							addTestData();
							lastLoadTime = System.currentTimeMillis();
		            	 }
		             }  
		             break;  
		         default:
					break;
				 }  
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		
	}
	
	/**
	 * Shows the reading at checkIndex. It requires bpb_list to be non-empty and checkIndex in
	 * range. It mirrors the detail block in LoadDataListener, so a change to one usually needs the
	 * same change in the other.
	 */
	protected void updateView() {
		LogUtils.logErro("kktest", "qqqqqqqqqqqq");
		//是否吃药的显示
		if(bpb_list.get(checkIndex).medicine){
			tv_medicine.setText("是");
		}else {
			tv_medicine.setText("否");
		}
		//是否不舒服状态和描述的显示
		if(bpb_list.get(checkIndex).uncomfortable){
			tv_uncomfortable.setText("是");
			ll_uncomfortable_discrip.setVisibility(View.VISIBLE);
			tv_uncomfortable_discrip.setText(bpb_list.get(checkIndex).description);
		}else {
			tv_uncomfortable.setText("否");
			ll_uncomfortable_discrip.setVisibility(View.GONE);
		}
		//备注描述
		tv_remark.setText(bpb_list.get(checkIndex).remark);
		tv_remarktime.setText(bpb_list.get(checkIndex).time);
		ArrayList<String> filelist = bpb_list.get(checkIndex).filelist;
		// A null filelist leaves the previous images in place, because showView does nothing on
		// null.
		showView(filelist);
		Gson gson = new Gson();
		// examination holds a JSON array of AnalysisReportChildBean; an empty string clears the
		// support list instead of parsing.
		if (bpb_list.get(checkIndex).examination.length()!=0) {
			examinationList=gson.fromJson(bpb_list.get(checkIndex).examination, new TypeToken<List<AnalysisReportChildBean>>(){}.getType());
			supportAdapter.setData(examinationList);
			supportAdapter.notifyDataSetChanged();
		}else {
			examinationList.clear();
			supportAdapter.setData(examinationList);
			supportAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Opens the patient detail screen with tag "2"; sex and name are added only once a
		// response has filled userdata.
		case R.id.ll_personinfo:
			Intent intent = new Intent(BloodPressureManagerActivity.this,PatientDetailActivity.class);
			intent.putExtra("tag", "2");
			intent.putExtra("patientId", userid);
			intent.putExtra("patientId", userid+"");
			if (userdata != null) {
				intent.putExtra("sex", userdata.sex);
				intent.putExtra("name", userdata.name);
			}
			// Finishes the activity held in PatientDetailActivity.instance, if any, before
			// starting a new one.
			if (PatientDetailActivity.instance != null) PatientDetailActivity.instance.finish();
			startActivity(intent);
			
			break;
		case R.id.start_time:
			//蓝色时间选择控件
			Intent intent2=new Intent(this,ChooseBloodPressureDateActivity.class);
			// Each picker receives the other bound of the range along with the value it shows. A picked
			// end is stored as the next day's start, so the end day is endtime - 1.
			intent2.putExtra("endtime", endtime - 1);
			intent2.putExtra("showStartTime", starttime);
			// Request codes 10 (start) and 20 (end) select the branch in onActivityResult.
			startActivityForResult(intent2, 10);
			break;
		case R.id.end_time:
			//蓝色时间选择控件
			Intent intents=new Intent(this, ChooseBloodPressureDateActivity.class);
			intents.putExtra("starttime", starttime);
			intents.putExtra("showEndTime", endtime - 1);
			startActivityForResult(intents, 20);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a returned Intent nothing changes; resultCode is not checked.
		if (data!=null) {
		switch (requestCode) {
		case 10:
			// Both pickers return the chosen date under the "birthday" extra, parsed by
			// DataFormatUtils.dataToTimeDian.
			String start_time=data.getExtras().getString("birthday");
			System.out.println("======start_time===="+start_time);
			tv_start_time.setText(start_time);
			starttime=DataFormatUtils.dataToTimeDian(start_time);
			// Any range change restarts paging at page 1, selects the first reading and empties
			// the list, so results from two ranges never mix.
			pageindex = 1;
			pagesize = 10;
			checkIndex=0;//默认选中第一条血压数据
			//此页面的所有集合数据 改变选择都要清空数据
			bpb_list.clear();
			reload=true;
			iscontinue=true;
			addTestData();
			break;
		case 20:
			String end_time=data.getExtras().getString("birthday");
			//注意要加一天，要取到这一天结束时的数据，而不是这天零点的数据
			System.out.println("======start_time===="+end_time);
			tv_end_time.setText(end_time);
			// For a picked day parsed to T, endtime becomes T + 86,400,000 ms; the end picker is
			// later given endtime - 1, the last millisecond of that day.
			endtime=DataFormatUtils.dataToTimeDian(end_time)+24*60*60*1000;
			pageindex = 1;
			pagesize = 10;
			checkIndex=0;//默认选中第一条血压数据
			//此页面的所有集合数据 改变选择都要清空数据
			bpb_list.clear();
			iscontinue=true;
			reload=true;
			addTestData();
			break;
		default:
			break;
		}
		}
	}

	/**
	 * Replaces the case-image row with one inflated item per URL, in list order; null input leaves
	 * the row untouched, while an empty list clears it.
	 */
	private void showView(final ArrayList<String> data) {
		if (data!=null) {
			ll_case.removeAllViews();
			//纵向多图
			for (int i = 0; i < data.size(); i++) {
				// Captured as a final copy so each click handler opens its own image URL.
				final int index=i;
				View view=View.inflate(getApplicationContext(), R.layout.item_addpictureforfolder, null);
				// The field is overwritten on every pass and ends up pointing at the last image.
				iv_image=(ImageView) view.findViewById(R.id.iv_image);
				imageLoader.displayImage(data.get(i), iv_image,DisplayOptions.getOption());
				iv_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BloodPressureManagerActivity.this, OriImageActivity.class);
						intent.putExtra("url", data.get(index));
						startActivity(intent);
					}
				});
				ll_case.addView(view, i);
			}
			
		}
	}

	// Adapter Listview调到最下面
	private void scrollMyListViewToBottom() {
		// Posting defers the selection until the list has laid out its current rows.
		blood_pressure_view.post(new Runnable() {
			@Override
			public void run() {
				// 选择Listview数据的最后一个Item
				blood_pressure_view.setSelection(adapter.getCount() - 1);
			}
		});
	}

	/**
	 * Builds the success callback; it closes the progress dialog first, whatever the response
	 * code.
	 */
	private Response.Listener<BpdataBean> LoadDataListener() {
		return new Response.Listener<BpdataBean>() {

			@Override
			public void onResponse(BpdataBean response) {
				ProgressDialogUtils.Close(progressDialog);
				//code为4表示需要去登录
				if (response.code == 4) {
					Util.showGoLoginDialog(BloodPressureManagerActivity.this);
				} else {
					if (response.code == 1) {
						//给病人信息赋值
						userdata=response.data.userdata;
						// Taken from every successful page, including an empty one, so it can stop
						// further scroll loads.
						iscontinue=response.data.list.iscontinue;
						//病人头像
						imageLoader.displayImage(response.data.userdata.avator, civ_head,DisplayOptions.getOption());
						//病人名字
						tv_patient_name.setText(response.data.userdata.name);
						//病人性别
						if (response.data.userdata.sex==1) {
							tv_patient_sex.setText("男");
						}else if (response.data.userdata.sex==2) {
							tv_patient_sex.setText("女");
						}else {
							tv_patient_sex.setText("保密");
						}
						//病人年龄
						tv_patient_age.setText(response.data.userdata.age+"岁");
						//病人家庭地址
						if (response.data.userdata.province.equals(response.data.userdata.city)) {
							tv_patient_location.setText(response.data.userdata.province);
						}else {
							tv_patient_location.setText(response.data.userdata.city+","+response.data.userdata.province);
							
						}
						//血压数据加载
						if (response.data.list.data.size()!=0) {
							ArrayList<BpdataBean.BpdataItem> data = response.data.list.data;
							bpb_list.addAll(response.data.list.data);
							// checkIndex is 0 after a reset, so the first reading of the first
							// page gets marked; on later pages the existing selection is marked
							// again.
							bpb_list.get(checkIndex).ischecked = true;
							adapter.setData(bpb_list);
							if (reload) {
								adapter.notifyDataSetInvalidated();
							}else {
								adapter.notifyDataSetChanged();
							}
							// Called after the new rows are added so the list height reflects the
							// full count.
							Measure();
							//显示选中那一条的数据
							//是否吃药的显示
							if(bpb_list.get(checkIndex).medicine){
								tv_medicine.setText("是");
							}else {
								tv_medicine.setText("否");
							}
							//是否不舒服状态和描述的显示
							if(bpb_list.get(checkIndex).uncomfortable){
								tv_uncomfortable.setText("是");
								ll_uncomfortable_discrip.setVisibility(View.VISIBLE);
								tv_uncomfortable_discrip.setText(bpb_list.get(checkIndex).description);
							}else {
								tv_uncomfortable.setText("否");
								ll_uncomfortable_discrip.setVisibility(View.GONE);
							}
							//备注描述
							tv_remark.setText(bpb_list.get(checkIndex).remark);
							tv_remarktime.setText(bpb_list.get(checkIndex).time);
							ArrayList<String> filelist = bpb_list.get(checkIndex).filelist;
							showView(filelist);
							if (bpb_list.get(checkIndex).examination.length()!=0) {
								Gson gson = new Gson();
								examinationList=gson.fromJson(bpb_list.get(checkIndex).examination, new TypeToken<List<AnalysisReportChildBean>>(){}.getType());
								supportAdapter.setData(examinationList);
								supportAdapter.notifyDataSetChanged();
							}else {
								examinationList.clear();
								supportAdapter.setData(examinationList);
								supportAdapter.notifyDataSetChanged();
							}
							reload=false;
							// Only a non-empty page advances the page number, so a failed or empty
							// load retries the same page next time.
							pageindex++;
						}else if (bpb_list.size()==0) {
							adapter.setData(bpb_list);
							adapter.notifyDataSetChanged();
							Measure();
							//病人如果没有血压数据信息显示为空
							tv_medicine.setText(" ");
							tv_uncomfortable.setText(" ");
							ll_uncomfortable_discrip.setVisibility(View.GONE);
							// Passing an empty list, not null, makes showView clear the previous
							// case images.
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
	 * On a network or parse error the dialog closes and a toast appears; the list and pageindex
	 * are unchanged, so the next bottom scroll asks for the same page.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			/**
			 * 错误监听
			 */
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(progressDialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
}

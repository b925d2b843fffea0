/*
 * Lets the user pick a day on a DatePicker and returns it to the caller as a year.month.day string
 * under the "birthday" extra. The picker starts on showStartTime, or on showEndTime when
 * showStartTime is 0. It is bounded by starttime or endtime from the launching intent. The
 * listener rebuilds the string on every change. Done returns the string with RESULT_OK, while
 * Cancel finishes without setting a result.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.LogUtils;

public class ChooseBloodPressureDateActivity extends BaseActivity implements View.OnClickListener{
	private DatePicker datePiker;
	private int year;// 年
	private int monthOfYear;// 月
	private int dayOfMonth;// 日
	private TextView tv_cancer;
	private TextView tv_done;
	private long endtime;
	private long starttime;
	private long showStartTime;
	private long showEndTime;
	private String month;
	private String day;
	/**
	 * Zero-padded selection: year Y, month 3, day 7 gives Y.03.07. It is set in initview and
	 * overwritten by the picker listener.
	 */
	private String birthday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosebirthday);
		starttime = getIntent().getLongExtra("starttime", 0);
		endtime = getIntent().getLongExtra("endtime", 0);
		showStartTime = getIntent().getLongExtra("showStartTime", 0);
		showEndTime = getIntent().getLongExtra("showEndTime", 0);
		initview();

	}
	private void initview() {
		String[] strings;
		String data;
		if (showStartTime!=0) {
			data = DataFormatUtils.timeToDataForDian(showStartTime);
			LogUtils.logErro("kktest",data);
			// The formatted time must hold three dot-separated numbers; the dot is escaped because
			// split takes a regex.
			strings=data.split("\\.");
			year=Integer.parseInt(strings[0]);
			monthOfYear=Integer.parseInt(strings[1]);
			dayOfMonth=Integer.parseInt(strings[2]);
		} else {
			 data =DataFormatUtils.timeToDataForDian(showEndTime);
			strings=data.split("\\.");
			year=Integer.parseInt(strings[0]);
			monthOfYear=Integer.parseInt(strings[1]);
			dayOfMonth=Integer.parseInt(strings[2]);
		}
		LogUtils.logErro("kktest",year+"");
		LogUtils.logErro("kktest",monthOfYear+"");
		LogUtils.logErro("kktest",dayOfMonth+"");
		// the parsed month already counts from 1
		if( monthOfYear<10 ){
			month="0"+monthOfYear;
		}else{
			month=monthOfYear+"";
		}
		if( dayOfMonth<10 ){
			day="0"+dayOfMonth;
		}else{
			day=dayOfMonth+"";
		}
		birthday=year+"."+month+"."+day;
		datePiker = (DatePicker) findViewById(R.id.datePiker);

		// DatePicker months count from 0, so the parsed month is shifted down by one.
		datePiker.init(year, monthOfYear-1, dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
					
						// monthOfYear counts from 0, hence monthOfYear+1
						
					    if( monthOfYear<9 ){
					    	// The 0-based month is tested against 9 so that months 1 to 9 get
					    	// padded: monthOfYear 8 gives 09, while 9 gives 10.
					    	month="0"+(monthOfYear+1);
					    }else{
					 	   month=(monthOfYear+1)+"";
					    }
					    if( dayOfMonth<10 ){
					    	day="0"+dayOfMonth;
					    }else{
					    	day=dayOfMonth+"";
					    }
						birthday=year+"."+month+"."+day;
						
					}
				});
		// Only one bound is applied. A nonzero starttime sets the minimum and endtime is then
		// ignored; endtime sets the maximum only when starttime is 0.
		if (starttime!=0) {
			datePiker.setMinDate(starttime);
		}else if (endtime!=0) {
			datePiker.setMaxDate(endtime);
		}
		tv_cancer = (TextView) findViewById(R.id.tv_cancer);
		tv_cancer.setOnClickListener(this);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_done:
			Intent intent = new Intent();
			intent.putExtra("birthday", birthday);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.tv_cancer:
			finish();
			break;
		default:
			break;
		}
	}
}

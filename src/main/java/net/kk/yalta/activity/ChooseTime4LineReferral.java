/*
 * Lets the user pick one of a doctor's upcoming duty dates and a morning, afternoon or evening
 * slot, then hands both back to the calling activity as a result. onCreate reads the doctor id,
 * and initView wires the calendar, month navigation and slot radio group before loadData requests
 * the doctor's weekly duty list. disposeData turns each on-duty weekday into concrete dates in
 * dataList and marks them on the calendar. Tapping a marked date calls loadIsDuty, whose listener
 * shows, hides or disables each slot button. The confirm button returns finalDate with timeOfDay
 * and timeOfDayInt only after both have been set.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.DutyInfoBean;
import net.kk.yalta.bean.DutyListBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.KCalendar;

public class ChooseTime4LineReferral extends BaseActivity implements View.OnClickListener {
    /**
     * 日历
     */
    private KCalendar calendar;
    private TextView calendar_month;
    private RelativeLayout last_month;
    private RelativeLayout next_month;

    private RadioGroup rg_time;
    private RadioButton rb_morning, rb_afternoon, rb_evening;
    private Button btn_confirm;

    /**
     * Dates built by disposeData from the duty list; a calendar click counts only when its date
     * string is in this list, so both must share the same text format.
     */
    private List<String> dataList = new ArrayList<String>();

    /**
     * selectDate follows every click in the shown month, while finalDate only takes dates found in
     * dataList, so tapping an unmarked day leaves the last valid choice in place.
     */
    private String selectDate;
    private String timeOfDay;
    /**
     * 1 for morning, 2 for afternoon, 3 for evening, and 0 while no slot is chosen; returned as
     * the timeInt extra.
     */
    private int timeOfDayInt;
    private String finalDate;

    /**
     * isHasData is true only once a non-empty duty list has arrived; isChoose becomes true on the
     * first valid date and is never reset.
     */
    private boolean isChoose, isHasData;
    private long doctorId;

    private Dialog dialog;

    private RequestQueue mRequestQueue;

    private ArrayList<DutyListBean.DutyBean> dutyLists = new ArrayList<DutyListBean.DutyBean>();

    private String curDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetime4linereferral);
        // Defaults to 0 when the caller passes no id; the value goes into both requests as
        // doctorid.
        doctorId = getIntent().getLongExtra("doctorId", 0);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are no longer processed once the screen
        // is gone.
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Creates the request queue before calling loadData, because loadData adds its request to that
     * queue.
     */
    private void initView() {

        ((TextView) findViewById(R.id.tv_title)).setText("选择时间");
        findViewById(R.id.iv_back).setOnClickListener(this);
        calendar = (KCalendar) findViewById(R.id.calendar);
        calendar_month = (TextView) findViewById(R.id.calendar_month);
        last_month = (RelativeLayout) findViewById(R.id.calendar_last_month);
        next_month = (RelativeLayout) findViewById(R.id.calendar_next_month);

        rg_time = (RadioGroup) findViewById(R.id.rg_time);
        rb_morning = (RadioButton) findViewById(R.id.rb_moring);
        rb_afternoon = (RadioButton) findViewById(R.id.rb_afternoon);
        rb_evening = (RadioButton) findViewById(R.id.rb_evening);
        btn_confirm = (Button) findViewById(R.id.btn_sure);
        btn_confirm.setOnClickListener(this);

        calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // curDate holds today as yyyy-MM-dd; it anchors the month shown here, the date offsets in
        // disposeData and the lower bound checked in lastMonthIsClick.
        curDate = formatter.format(new Date(System.currentTimeMillis()));

        if (curDate != null) {
            // The year is the text before the first dash and the month the text between the two
            // dashes, so a month part "03" parses to 3.
            int years = Integer.parseInt(curDate.substring(0, curDate.indexOf("-")));
            int month = Integer.parseInt(curDate.substring(curDate.indexOf("-") + 1, curDate.lastIndexOf("-")));
            calendar.showCalendar(years, month);
        }

        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                // Grid cells belonging to the neighbouring months are ignored; the -11 cases cover
                // the year wrap, e.g. showing month 1 and tapping a cell of month 12 gives 1 - 12
                // = -11.
                if (((calendar.getCalendarMonth() - month) == 1) || ((calendar.getCalendarMonth() - month) == -11) || ((month - calendar.getCalendarMonth()) == 1) || ((month - calendar.getCalendarMonth()) == -11)) {
                    // 相邻月份的日期不可选
                } else {
                    String lastSelectDate = selectDate;
                    selectDate = dateFormat;
                    if (dataList.contains(selectDate)) {
                        if (lastSelectDate != null)
                            calendar.removeAllBgColor();
                        calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_select);
                        DataFormatUtils.getDayOfWeek(selectDate);
                        finalDate = selectDate;
                        isChoose = true;
                        // This loads the slots for the new date. The slot choice is cleared until a
                        // slot gets checked again.
                        rg_time.clearCheck();
                        // clearCheck fires the checked-change listener with -1, which falls into
                        // its default branch and sets morning; these two resets must come after it
                        // to undo that.
                        timeOfDay = null;
                        timeOfDayInt = 0;
                        loadIsDuty(finalDate);
                    } else {
                        // The tapped day has no duty, so its background is cleared and finalDate
                        // keeps the previous valid date.
                        calendar.removeCalendarDayBgColor(selectDate);
                    }
                }
            }
        });

        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                calendar_month.setText(year + "年" + month + "月");
            }
        });

        last_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.lastMonth();
                // Re-checked after every move so the previous-month control hides once the
                // calendar is back at the month of curDate.
                lastMonthIsClick(calendar);
            }
        });

        next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.nextMonth();
                lastMonthIsClick(calendar);
            }
        });

        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case tests isChecked so it only reacts to the button that became checked;
                // the -1 that clearCheck reports lands in default.
                switch (checkedId) {
                    case R.id.rb_moring:
                        if (rb_morning.isChecked()) {
                            timeOfDay = "上午";
                            timeOfDayInt = 1;
                        }

                        break;
                    case R.id.rb_afternoon:
                        if (rb_afternoon.isChecked()) {
                            timeOfDay = "下午";
                            timeOfDayInt = 2;
                        }
                        break;
                    case R.id.rb_evening:
                        if (rb_evening.isChecked()) {
                            timeOfDay = "晚上";
                            timeOfDayInt = 3;
                        }
                        break;
                    default:
                        timeOfDay = "上午";
                        timeOfDayInt = 1;
                        break;
                }
            }
        });

        mRequestQueue = Volley.newRequestQueue(this);

        loadData();
    }

    /**
     * Asks the server for one day's slot info for doctorId; the answer goes to
     * loadIsDutyDataListener and failures to DataErrorListener.
     */
    private void loadIsDuty(String data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "duty.getinfo");
        params.put("date", data);
        params.put("doctorid", doctorId + "");
        // The access token comes from the logged-in user's info and is URL-encoded before
        // UrlBuilder assembles the URL.
        params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
        String url = UrlBuilder.getInstance().makeRequestV2(params);
        GsonRequest<DutyInfoBean> gsonRequest = new GsonRequest<DutyInfoBean>(url, DutyInfoBean.class, null, loadIsDutyDataListener(), DataErrorListener());
        // 20 second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
        // same timeout.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mRequestQueue.add(gsonRequest);
        // Kept in the shared dialog field so whichever listener answers can close it.
        dialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...");
    }

    /**
     * Requests the doctor's weekly duty list, once from initView; the answer reaches disposeData
     * through loadDataListener.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "duty.getlist");
        params.put("doctorid", doctorId + "");
        params.put("accesstoken", URLEncoderUtils.encoder(BaseApplication.getInstance().getUserInfoBean().accesstoken));
        String url = UrlBuilder.getInstance().makeRequestV2(params);
        GsonRequest<DutyListBean> gsonRequest = new GsonRequest<DutyListBean>(url, DutyListBean.class, null, loadDataListener(), DataErrorListener());
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mRequestQueue.add(gsonRequest);
        dialog = ProgressDialogUtils.showDialog(this, "正在加载信息,请稍等...");
    }

    private Response.Listener<DutyInfoBean> loadIsDutyDataListener() {
        return new Response.Listener<DutyInfoBean>() {
            @Override
            public void onResponse(DutyInfoBean response) {
                ProgressDialogUtils.Close(dialog);
                // Code 1 is success, 4 asks the user to log in again, and any other code shows the
                // server's message.
                if (response.code == 1) {
                    if (response.data != null) {
                        DutyInfoBean.DayDuty evening = response.data.evening;
                        DutyInfoBean.DayDuty afternoon = response.data.afternoon;
                        DutyInfoBean.DayDuty morning = response.data.morning;
                        // For each slot, flag decides whether the button is shown at all and n
                        // whether it is still open; a full slot stays visible but unclickable,
                        // with a full label.
                        if (evening.flag) {
                            rb_evening.setVisibility(View.VISIBLE);
                            if (evening.n > 0) {
                                rb_evening.setChecked(true);
                                rb_evening.setClickable(true);
                                rb_evening.setText("晚上");
                            } else {
                                rb_evening.setChecked(false);
                                rb_evening.setClickable(false);
                                rb_evening.setText("晚上（已满）");
                            }
                        } else {
                            rb_evening.setVisibility(View.GONE);
                        }
                        if (afternoon.flag) {
                            rb_afternoon.setVisibility(View.VISIBLE);
                            if (afternoon.n > 0) {
                                rb_afternoon.setChecked(true);
                                rb_afternoon.setClickable(true);
                                rb_afternoon.setText("下午");
                            } else {
                                rb_afternoon.setChecked(false);
                                rb_afternoon.setClickable(false);
                                rb_afternoon.setText("下午（已满）");
                            }
                        } else {
                            rb_afternoon.setVisibility(View.GONE);
                        }
                        // Slots are handled evening, afternoon, then morning; if the buttons sit
                        // in rg_time, each setChecked(true) unchecks the others and fires the
                        // listener, so the earliest open slot ends up checked and sets timeOfDay.
                        if (morning.flag) {
                            rb_morning.setVisibility(View.VISIBLE);
                            if (morning.n > 0) {
                                rb_morning.setChecked(true);
                                rb_morning.setClickable(true);
                                rb_morning.setText("上午");
                            } else {
                                rb_morning.setChecked(false);
                                rb_morning.setClickable(false);
                                rb_morning.setText("上午（已满）");
                            }
                        } else {
                            rb_morning.setVisibility(View.GONE);
                        }

                    }
                } else if (response.code == 4) {
                    // 需要重新登录
                    Util.showGoLoginDialog(ChooseTime4LineReferral.this);
                } else {
                    // 加载数据错误
                    ToastUtils.ShowShort(ChooseTime4LineReferral.this, response.msg);
                }
            }
        };
    }


    private Response.Listener<DutyListBean> loadDataListener() {
        return new Response.Listener<DutyListBean>() {
            @Override
            public void onResponse(DutyListBean response) {
                ProgressDialogUtils.Close(dialog);
                if (response.code == 1) {
                    if (response.data != null) {
                        disposeData(response);
                    }
                } else if (response.code == 4) {
                    // 需要重新登录
                    Util.showGoLoginDialog(ChooseTime4LineReferral.this);
                } else {
                    // 加载数据错误
                    ToastUtils.ShowShort(ChooseTime4LineReferral.this, response.msg);
                }
            }
        };
    }

    /**
     * Stores the list, then for each on-duty entry adds two coming dates within the next two
     * weeks, never today. With curWeekDay 3, weekday 5 gives offsets 2 and 9, weekday 2 gives 6
     * and 13, and weekday 3 gives 7 and 14.
     */
    private void disposeData(DutyListBean response) {
        dutyLists = response.data;
        if (dutyLists.size() != 0) {
            isHasData = true;
        } else {
            // An empty list leaves isHasData false, so the confirm button then just closes the
            // screen without a result.
            ToastUtils.ShowShort(ChooseTime4LineReferral.this, "选中的医生没有排期，请返回重新选择医生");
            isHasData = false;
            return;
        }
        for (DutyListBean.DutyBean duty : response.data) {
            if (duty.onduty) {
                int weekday = duty.weekday;
                int curWeekDay = DataFormatUtils.getDayOfWeek();
                // A weekday still ahead this week gets this week's date here; the next step then
                // adds the same weekday one week later.
                if (weekday > curWeekDay && weekday < 8) {
                    String day = DataFormatUtils.getDateStr(curDate, weekday - curWeekDay);
                    dataList.add(day);
                }
                String day = DataFormatUtils.getDateStr(curDate, weekday - curWeekDay + 7);
                dataList.add(day);
                // When the weekday is today or already past, the date two weeks out is added
                // instead, so each duty weekday still yields two dates.
                if (weekday <= curWeekDay && weekday < 8) {
                    String agterday = DataFormatUtils.getDateStr(curDate, (weekday - curWeekDay) + 14);
                    dataList.add(agterday);
                }
            }
        }
        // Marks every gathered date on the calendar.
        calendar.addMarks(dataList, 0);
    }

    /**
     * Shared by both requests: closes the progress dialog and shows a generic network-failure
     * toast.
     */
    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
            }
        };
    }

    /**
     * Hides the previous-month control when the calendar shows the year and month of curDate, so
     * browsing cannot go before the current month; the parameter shadows the field but is the same
     * view at both call sites.
     */
    private void lastMonthIsClick(KCalendar calendar) {
        int years = Integer.parseInt(curDate.substring(0, curDate.indexOf("-")));
        int month = Integer.parseInt(curDate.substring(curDate.indexOf("-") + 1, curDate.lastIndexOf("-")));
        if ((years == calendar.getCalendarYear()) && (month == calendar.getCalendarMonth())) {
            last_month.setVisibility(View.GONE);
        } else {
            last_month.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                // Checks run in order: no duty list closes without a result, then a date is
                // required, then a slot.
                if (!isHasData) {
                    finish();
                    return;
                }
                if (finalDate == null || finalDate.equals("")) {
                    ToastUtils.ShowShort(ChooseTime4LineReferral.this, "请选择正确的日期");
                    return;
                }
                if (timeOfDay == null || timeOfDay.equals("")) {
                    ToastUtils.ShowShort(ChooseTime4LineReferral.this, "请选择时间");
                    return;
                }
                Intent intent = new Intent();
                // The date, timeStr and timeInt extras go back with RESULT_OK to an activity that
                // started this one for a result.
                if (isChoose) {
                    intent.putExtra("date", finalDate);
                    intent.putExtra("timeStr", timeOfDay);
                    intent.putExtra("timeInt", timeOfDayInt);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.ShowShort(ChooseTime4LineReferral.this, "请选择正确的日期");
                }
                break;
            default:
                break;
        }
    }
}

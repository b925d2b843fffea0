/*
 * Shows one appointment add-on request to the doctor and lets them agree or refuse it. onCreate
 * reads the id from the intent, looks up the views, sets click handling, and then loadData posts
 * an "appointment.detail" request. The response fills the hidden detail layout and reveals it; if
 * the request is already finished, the choice controls are locked. Tapping agree or refuse sets
 * passflag to 1 or 0, and the submit button posts "appointment.check" with that flag through the
 * queue loadData created. A successful submit returns result code 2 and closes the screen.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.OrderSuccessBean;
import net.kk.yalta.bean.OrederAskForSubmitBean;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.CircularImage;

public class OrderAskForActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_title;
    private LinearLayout ll_layout;
    private CircularImage iv_patient_head;
    private TextView patient_name;
    private TextView patient_sex;
    private TextView patient_age;
    private TextView tv_order_num;
    private TextView tv_hos_name;
    private TextView tv_department_name;
    private TextView tv_doctor_name;
    private TextView tv_data;
    private TextView tv_remark;
    private TextView tv_hint;
    private ImageView iv_refuse;
    private ImageView iv_agree;
    private Button bt_commit_ask;
    /**
     * Read from the "pat_id" extra, defaulting to 0; it is sent as "id" for the detail query and
     * as "orderid" for the check.
     */
    private int patient_id;
    /**
     * 1 means agree and 0 means refuse. It starts at 1, so submitting without tapping either
     * option agrees.
     */
    private int passflag;
    private ImageView iv_back;
    /**
     * Created in loadData, reused by submitData and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private GsonRequestPost<OrderSuccessBean> gsonRequestPost;
    /**
     * Shown while the detail loads and closed by the error listener and the detail listener.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ask_for);
        // 接收预约id
        patient_id = getIntent().getIntExtra("pat_id", 0);
        // 表示当前的申请为同意
        passflag = 1;
        // 初始化控件
        initWidget();
        // 添加监听
        addListener();
        // 获取数据
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further requests are processed for a finished
        // activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * 获取服务器数据
     */
    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;// 登陆成功之后返回返回的accesstoken
        params.put("action", "appointment.detail");
        params.put("accesstoken", accesstoken);
        params.putAll(UrlBuilder.getInstance().getDefaultParams()); // 这里必须加上公有参数
        // The id is put after putAll, so it wins over any same-named default; action and
        // accesstoken, put earlier, would be replaced if the defaults had those keys.
        params.put("id", patient_id + "");
        // The same map builds the URL and is passed to the request as its POST parameters.
        String url = UrlBuilder.getInstance().makeRequestV2(params);
        System.out.println("预约加号成功-----+URL+---appointment.detail");
        Log.e("预约加号成功------+URL+---", "appointment.detail");
        gsonRequestPost = new GsonRequestPost<OrderSuccessBean>(url,
                OrderSuccessBean.class, null, loadListener(), errorListener(),
                params);
        // submitData adds to this queue, so it relies on loadData having run first.
        requestQueue = Volley.newRequestQueue(getApplication());
        requestQueue.add(gsonRequestPost);
        progressDialog = ProgressDialogUtils.showDialog(OrderAskForActivity.this,
                "正在加载中，请稍后...", true);
    }

    /**
     * 网络请求失败的时候调用
     */
    public Response.ErrorListener errorListener() {
        // Shared by the detail load and the submit, so a failed submit also closes the load dialog
        // and shows the network-failure toast.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(progressDialog);
                ToastUtils.ShowShort(getApplication()
                                .getApplicationContext(),
                        R.string.network_failed);
            }
        };
    }

    /**
     * 请求数据成功的时候调用
     */
    private Response.Listener<OrderSuccessBean> loadListener() {
        return new Response.Listener<OrderSuccessBean>() {
            @Override
            public void onResponse(final OrderSuccessBean orderSuccessBean) {
                ProgressDialogUtils.Close(progressDialog);
                Log.e("----时间戳----",
                        orderSuccessBean.servertime + "");
                // Code 1 fills and reveals the details, code 4 opens the go-to-login dialog, and
                // any other code shows the server message. Appending "" turns a null msg into the
                // text "null".
                if (orderSuccessBean.code == 1) {
                    patient_name.setText(orderSuccessBean.data.username);
                    patient_age
                            .setText(orderSuccessBean.data.age + "");
                    // 性别: 1. 男 2. 女
                    if (orderSuccessBean.data.sextype == 1) {
                        patient_sex.setText("男");
                    } else if (orderSuccessBean.data.sextype == 2) {
                        patient_sex.setText("女");
                    }

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(orderSuccessBean.data.useravatar,
                            iv_patient_head);
                    tv_hint.setText("是否同意患者" + orderSuccessBean.data.username
                            + "的加号申请");
                    tv_hos_name.setText(orderSuccessBean.data.hospitalname);
                    tv_doctor_name.setText(orderSuccessBean.data.doctorname);
                    tv_order_num.setText(orderSuccessBean.data.orderno);
                    tv_department_name.setText(orderSuccessBean.data.deptname);
                    tv_data.setText(orderSuccessBean.data.datetime);
                    tv_remark.setText(orderSuccessBean.data.description);

                    // 状态值
                    if (orderSuccessBean.data.statusdata.isfinished) {
                        iv_agree.setClickable(false);
                        iv_refuse.setClickable(false);
                        bt_commit_ask.setEnabled(false);
                        if (orderSuccessBean.data.statusdata.issucceed) {
                            iv_agree.setBackgroundResource(R.drawable.unchecked);
                            iv_refuse.setBackgroundResource(R.drawable.rb_bg_empty);
                        } else {
                            iv_refuse.setBackgroundResource(R.drawable.unchecked);
                            iv_agree.setBackgroundResource(R.drawable.rb_bg_empty);
                        }
                    }
                    // Only code 1 reveals the layout; for every other code it stays GONE from
                    // initWidget.
                    ll_layout.setVisibility(View.VISIBLE);
                } else if (orderSuccessBean.code == 4) {
                    Util.showGoLoginDialog(OrderAskForActivity.this);
                } else {
                    ToastUtils.ShowShort(getApplicationContext(), orderSuccessBean.msg + "");
                }
            }
        };
    }

    /**
     * 添加监听
     */
    private void addListener() {
        iv_agree.setOnClickListener(this);
        iv_refuse.setOnClickListener(this);
        bt_commit_ask.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约加号申请");
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        ll_layout.setVisibility(View.GONE);
        iv_patient_head = (CircularImage) findViewById(R.id.iv_patient_head);
        patient_name = (TextView) findViewById(R.id.patient_name);
        patient_sex = (TextView) findViewById(R.id.patient_sex);
        patient_age = (TextView) findViewById(R.id.patient_age);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_hos_name = (TextView) findViewById(R.id.tv_hos_name);
        tv_department_name = (TextView) findViewById(R.id.tv_department_name);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_refuse = (ImageView) findViewById(R.id.iv_refuse);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_commit_ask = (Button) findViewById(R.id.bt_commit_ask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回键
                finish();
                break;

            case R.id.iv_agree: // 同意
                // Agree and refuse behave as a radio pair: each tap marks one option checked,
                // clears the other and sets passflag to match.
                iv_agree.setBackgroundResource(R.drawable.checked);
                iv_refuse.setBackgroundResource(R.drawable.rb_bg_empty);
                passflag = 1;
                break;

            case R.id.iv_refuse: // 拒绝
                iv_agree.setBackgroundResource(R.drawable.rb_bg_empty);
                iv_refuse.setBackgroundResource(R.drawable.checked);
                passflag = 0;
                break;

            case R.id.bt_commit_ask: // 提交申请
                submitData();
                break;

            default:
                break;
        }
    }

    /**
     * 提交数据到服务器
     */
    private void submitData() {
        Map<String, String> params = new HashMap<String, String>();
        String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;// 登陆成功之后返回返回的accesstoken
        params.put("action", "appointment.check");
        // Sent as the string "1" or "0".
        params.put("passflag", passflag + "");
        params.put("accesstoken", accesstoken);
        params.putAll(UrlBuilder.getInstance().getDefaultParams()); // 这里必须加上公有参数
        // The same id that loadData sent as "id" goes out here under the key "orderid".
        params.put("orderid", patient_id + "");
        String url = UrlBuilder.getInstance().makeRequestV2(params);
        Log.e(" 医生审核患者提交的预约=", "appointment.check");
        // 创建请求
        GsonRequestPost<OrederAskForSubmitBean> gsonRequestPost = new GsonRequestPost<OrederAskForSubmitBean>(
                url, OrederAskForSubmitBean.class, null,
                loadSubmitListener(), errorListener(), params);
        // No progress dialog is shown for the submit; the reply goes to loadSubmitListener, or to
        // errorListener on network failure.
        requestQueue.add(gsonRequestPost);
    }

    /**
     * 提交成功的时候调用
     */
    private Response.Listener<OrederAskForSubmitBean> loadSubmitListener() {
        return new Response.Listener<OrederAskForSubmitBean>() {
            @Override
            public void onResponse(final OrederAskForSubmitBean orderSuccessBean) {
                // The server message is shown whatever the code.
                ToastUtils.ShowShort(getApplicationContext(), orderSuccessBean.msg);
                if(orderSuccessBean.code == 1) {
                    // Result code 2 is set before finish so the caller can see that the check
                    // succeeded; any other code leaves this screen open.
                    setResult(2);
                    finish();
                }
            }
        };
    }
}

/*
 * Shows the details of an appointment add-on request that has already been accepted, without any
 * action controls. onCreate reads the order id, looks up the views, sets the listeners and calls
 * loadData, which posts "appointment.detail". The success listener fills the views, keeps the
 * patient's user id in patientId and reveals the layout. Tapping the avatar opens
 * PatientDetailActivity for that user, and the back button closes this screen.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.OrderSuccessBean;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.view.CircularImage;

public class OrderSuccessActivity extends BaseActivity {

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
    /**
     * Not read or filled by the code in this activity.
     */
    private ArrayList<OrderSuccessBean.Data> mList = new ArrayList<OrderSuccessBean.Data>();

    private RequestQueue requestQueue;
    private GsonRequestPost<OrderSuccessBean> gsonRequestPost;
    private Dialog progressDialog;
    /**
     * Read from the "patient_id" extra, defaulting to 0, and sent as "id".
     */
    private int order_id;
    private Map<String, String> params;
    /**
     * User id taken from the detail response. It stays 0 until a code-1 response arrives, so an
     * early avatar tap passes "0".
     */
    private int patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        // 接收订单id
        order_id = getIntent().getIntExtra("patient_id", 0);
        initWidget();
        addListener();
        loadData();
    }

    /**
     * 获取服务器数据
     */
    private void loadData() {
        params = new HashMap<String, String>();
        String accesstoken = BaseApplication.getInstance().getUserInfoBean().accesstoken;// 登陆成功之后返回返回的accesstoken
        params.put("action", "appointment.detail");
        params.put("accesstoken", accesstoken);
        // Keys put before putAll would be replaced by defaults with the same name; the id is put
        // after, so it always wins.
        params.putAll(UrlBuilder.getInstance().getDefaultParams()); // 这里必须加上公有参数
        params.put("id", order_id + "");
        String url = UrlBuilder.getInstance().makeRequestV2(params);
        System.out.println("预约加号成功-----+URL+---appointment.detail");
        Log.e("预约加号成功------+URL+---", "appointment.detail");
        gsonRequestPost = new GsonRequestPost<OrderSuccessBean>(url,
                OrderSuccessBean.class, null, loadListener(), errorListener(), params);
        // A new queue is created on each load and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getApplication());
        requestQueue.add(gsonRequestPost);
        progressDialog = ProgressDialogUtils.showDialog(OrderSuccessActivity.this,
                "正在加载中，请稍后...", true);
    }

    /**
     * 网络请求失败的时候调用
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(progressDialog);
                ToastUtils.ShowShort(getApplication().getApplicationContext(), R.string.network_failed);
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
                // Code 1 fills and reveals the details and code 4 shows the server message. Any
                // other code only closes the dialog, leaving the layout hidden.
                if (orderSuccessBean.code == 1) {
                    patient_name.setText(orderSuccessBean.data.username);
                    patient_age.setText(orderSuccessBean.data.age + "");
                    // 性别: 1. 男 2. 女
                    if (orderSuccessBean.data.sextype == 1) {
                        patient_sex.setText("男");
                    } else if (orderSuccessBean.data.sextype == 2) {
                        patient_sex.setText("女");
                    }

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(orderSuccessBean.data.useravatar, iv_patient_head);
                    // Kept for the avatar click handler in addListener.
                    patientId = orderSuccessBean.data.userid;
                    tv_hos_name.setText(orderSuccessBean.data.hospitalname);
                    tv_doctor_name.setText(orderSuccessBean.data.doctorname);
                    tv_order_num.setText(orderSuccessBean.data.orderno);
                    tv_department_name.setText(orderSuccessBean.data.deptname);
                    tv_data.setText(orderSuccessBean.data.datetime);
                    tv_remark.setText(orderSuccessBean.data.description);
                    ll_layout.setVisibility(View.VISIBLE);
                } else if (orderSuccessBean.code == 4) {
                    ToastUtils.ShowShort(getApplicationContext(), orderSuccessBean.msg + "");
                }
            }
        };
    }

    /**
     * 添加监听
     */
    private void addListener() {
        // 头像被点击
        iv_patient_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "patientId" is set. PatientDetailActivity also reads the "tag" and "name"
                // extras with getString, which returns null for absent keys.
                Intent intent = new Intent(getApplicationContext(), PatientDetailActivity.class);
                // Sent as a string because PatientDetailActivity reads it with getString.
                intent.putExtra("patientId", patientId + "");
                startActivity(intent);
            }
        });
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约加号成功");
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        // Kept hidden until a code-1 detail response fills it.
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
        // Lets a long description scroll inside its TextView.
        tv_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}

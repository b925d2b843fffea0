/*
 * Collects a contact phone number, checks it, and submits it with the logged-in user's access
 * token as a doctor.adddoctorapply request. Tapping rl_layout closes the screen. A submit that
 * passes the empty, format and network checks queues a POST and finishes the activity at once. The
 * reply therefore arrives after the screen is gone, so the listeners only show toasts or, on code
 * 4, the login dialog, all through the application context.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class UpdateDoctorHosInfoInputActivity extends Activity {

    //通用参数
    private String url;
    private Map<String, String> params;
    /**
     * Static, so one Volley queue is created lazily on the first submit and then reused by every
     * later instance of this screen. It is built from the application context so it holds no
     * activity.
     */
    private static RequestQueue requestQueue;
    private GsonRequestPost<BaseItem> gsonRequestPost;

    private Button btn_submit;
    private EditText et_phone;
    private RelativeLayout rl_layout;
    private LinearLayout ll_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_hos_info_input);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        // An empty listener still makes ll_layout clickable, so touches on it are consumed there
        // instead of passing to the view behind it.
        ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                // Checks run in order and only the first failure is reported: empty input, then
                // format, then network.
                if (phone.equals("")) {
                    ToastUtils.ShowShort(getApplicationContext(), "联系方式不能为空……");
                } else if (!phone.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$")) {
                    // Reached when the input is not an 11-digit mobile number made of 1, a second
                    // digit from 3 to 9, a third digit that after 15 may be any digit but 4, then
                    // eight digits. For example, 13812345678 passes and 15412345678 does not.
                    Toast.makeText(UpdateDoctorHosInfoInputActivity.this,"请输入正确的手机号",Toast.LENGTH_LONG).show();
                }
                //判断网络
                else if (CheckNetUtils.getAPNType(UpdateDoctorHosInfoInputActivity.this) == -1) {
                    // A result of -1 from getAPNType stops the submit here; nothing is queued and
                    // the screen stays open.
                    ToastUtils.ShowShort(UpdateDoctorHosInfoInputActivity.this, R.string.network_failed);
                } else {
                    params = new HashMap<String, String>();
                    BaseApplication mBaseApplication = BaseApplication.getInstance();
                    String accesstoken = mBaseApplication.getUserInfoBean().accesstoken;
                    params.put("action", "doctor.adddoctorapply");
                    params.put("accesstoken", accesstoken);
                    params.put("phone", phone);
                    // Added after the request-specific keys, so a default parameter with the same
                    // name replaces them. The same map builds the URL and is also handed to the
                    // request.
                    params.putAll(UrlBuilder.getInstance().getDefaultParams());
                    url = UrlBuilder.getInstance().makeRequestV2(params);
                    System.out.println("..............doctor.adddoctorapply");
                    System.out.println("啊圣诞节克拉斯发了；"+phone);
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(getApplicationContext());
                    }
                    gsonRequestPost = new GsonRequestPost<BaseItem>(url, BaseItem.class, null, loadListener(), errorListener(), params);
                    requestQueue.add(gsonRequestPost);
                    // Finishing right after queueing means the listeners below run without this
                    // activity on screen, which is why they use the application context.
                    finish();
                }
            }
        });
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
            }
        };
    }

    private Response.Listener<BaseItem> loadListener() {
        return new Response.Listener<BaseItem>() {
            @Override
            public void onResponse(BaseItem response) {
                ToastUtils.ShowShort(getApplicationContext(), response.msg);
                //用户未登录
                if (response.code == 4) {
                    Util.showGoLoginDialog(getApplicationContext());
                }
            }
        };
    }
}

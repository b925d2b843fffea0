/*
 * Drives phone-number login. It first asks the server whether to show the invite section, lets the
 * user request an SMS code, and posts mobile, code, channel tag and an optional six-character
 * invite code to the account endpoint. A successful login stores the user on the application and
 * in the "userInfo" preferences, opens a screen chosen by the returned status, and then binds the
 * push identifiers to the account. A successful code request starts a one-second timer whose
 * messages reach the handler and run a countdown on the code button, while a static flag blocks
 * repeat requests.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.push.example.PushHelper;
import com.google.gson.Gson;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.BaseItem;
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.bean.InviteBean;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.gridpasswordview.GridPasswordView;
import net.kk.yalta.gridpasswordview.PasswordType;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    RequestQueue mRequestQueue;
    EditText et_phone, et_pwd;
    /**
     * Static, so it outlives this instance. It is true from the moment a code request is sent
     * until the request fails, the server rejects it, or the countdown passes zero; getConfirmCode
     * does nothing while it is true.
     */
    private static Boolean clickStatud = false;
    /**
     * Set once the countdown has cancelled the timer and task; daoJiShi then builds fresh ones,
     * because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private static Boolean timerCansel = false;
    private ImageView iv_checked, iv_image, iv_isfull;
    private TextView tv_title;
    private RelativeLayout rl_code, rl_code_title;
    /**
     * isChecked mirrors the agreement tick and starts ticked; isshow tracks whether the
     * invite-code panel is expanded and starts collapsed.
     */
    private boolean isChecked = true, isshow;
    private Button btn_get_code, btn_login;
    private Dialog dialog;
    private LinearLayout ll_invite;
    /**
     * Kept in step with the grid by its change listener. Empty means no invite code, which login
     * accepts; otherwise it must be exactly six characters.
     */
    String invitecode = "";
    private View view;
    public SharedPreferences mSharedPreferences;
    private GridPasswordView pswView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One queue per activity, shared by every request this screen sends.
        mRequestQueue = Volley.newRequestQueue(this);
        invitecode = "";
        initView();
        // The response only switches the invite section between visible and gone.
        loadInviteData();
        // Prefills the mobile number held on the application from the last successful login.
        et_phone.setText(BaseApplication.getInstance().mobile);
        BaseApplication.getInstance().addActivity(this);
        //友盟统计
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    private void loadInviteData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "invite.getinfo");
        // The default parameters are merged last, so they replace any key of the same name set
        // above.
        params.putAll(UrlBuilder.getInstance().getDefaultParams());
        String url = YaltaConstants.KEIV_URL;
        GsonRequestPost<InviteBean> gsonRequest = new GsonRequestPost<InviteBean>(url, InviteBean.class, null, LoadInviteDataListener(), DataErrorListener(), params);
        // Logs the parameters in request form for debugging; the request actually sent is the POST
        // below.
        Util.logErro("kktest", UrlBuilder.getInstance().makeRequestV2(params));
        mRequestQueue.add(gsonRequest);
    }

    private void initView() {
        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
        findViewById(R.id.more_xieyi).setOnClickListener(this);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("登录");
        btn_get_code = (Button) findViewById(R.id.get_code);
        btn_get_code.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_mobile);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        rl_code_title = (RelativeLayout) findViewById(R.id.rl_code_title);
        rl_code_title.setOnClickListener(this);
        iv_checked = (ImageView) findViewById(R.id.iv_is_checked);
        iv_checked.setOnClickListener(this);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        view = findViewById(R.id.view);
        iv_isfull = (ImageView) findViewById(R.id.iv_isfull);
        pswView = (GridPasswordView) findViewById(R.id.pswView);
        // Shows the invite code as readable text rather than masked characters.
        pswView.togglePasswordVisibility();
        pswView.setPasswordType(PasswordType.TEXT);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onMaxLength(String psw) {
            }

            @Override
            public void onChanged(String psw) {
                // The tick only signals a complete six-character code; partial codes are still
                // stored here and are rejected when the login button is pressed.
                if (psw.length() == 6) {
                    iv_isfull.setImageResource(R.drawable.checked);
                } else {
                    iv_isfull.setImageResource(R.drawable.unchecked);
                }
                invitecode = psw;
            }
        });
    }

    public void goLogin() {
        // A result of -1 is treated as no network: a toast is shown and no request is sent.
        int netType = CheckNetUtils.getAPNType(this);
        if (netType == -1) {
            ToastUtils.ShowShort(this, R.string.network_failed);
        } else {
            // Channel id read from the manifest metadata and sent as apptag.
            int channelId = Util.getMetaValue(this, "UMENG_CHANNEL");
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "account.login");
            params.put("mobile", et_phone.getText().toString());
            params.put("code", et_pwd.getText().toString());
            params.put("apptag", channelId + "");
            params.put("invitecode", invitecode);
            UrlBuilder.getInstance().makeRequestV2(params);
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            GsonRequestPost<UserInfoBean> gsonRequest = new GsonRequestPost<UserInfoBean>(YaltaConstants.KEIV_URL, UserInfoBean.class, null, gologinListener(), DataErrorListener(), params);
            mRequestQueue.add(gsonRequest);

            // The dialog is shown after the request is queued; both the success and error
            // listeners close it through the shared dialog field.
            dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
        }
    }

    private Response.Listener<UserInfoBean> gologinListener() {
        return new Response.Listener<UserInfoBean>() {
            @Override
            public void onResponse(UserInfoBean response) {
                ProgressDialogUtils.Close(dialog);
                // The server's message is shown whatever code comes back.
                Toast.makeText(LoginActivity.this, response.msg, Toast.LENGTH_LONG).show();
                // Only code 1 finishes this screen; on any other code the user stays here and can
                // retry.
                if (response.code == 1) {
                    if (response.data != null) {
                        hideSoftKeyBoard();
                        BaseApplication.getInstance().setUserInfoBean(response);
                        BaseApplication.getInstance().loginState = 1;
                        BaseApplication.getInstance().mobile = response.data.mobile;

                        // The saved copy keeps only the token, login state 1 and the user data;
                        // LogoAcivity reads it back at the next launch to decide whether login can
                        // be skipped.
                        UserInfoBean bean = new UserInfoBean();
                        bean.accesstoken = response.accesstoken;
                        bean.loginState = 1;
                        bean.data = response.data;
                        //保存用户信息
                        String user_json = new Gson().toJson(bean);
                        mSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("logininfo", user_json);// 保存用户信息
                        // commit writes synchronously, so the data is on disk before the next
                        // screen starts.
                        editor.commit();

                        int code = response.data.status;
                        BaseApplication.getInstance().setStatus(response.data.status);
                        // Status 1 or 2 opens the main screen and 3 opens profile completion. Any
                        // other status starts nothing, yet this screen still finishes below.
                        if (code == 1 || code == 2) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (code == 3) {
                            Intent intent = new Intent(LoginActivity.this, ImproveDataActivity.class);
                            intent.putExtra("code", code);
                            startActivity(intent);
                        }
                        /**
                         * 推送信息服务端
                         */
                        notifyServer(LoginActivity.this, PushHelper.baiduAppId, PushHelper.baiduPushUserId, PushHelper.baiduPushChannelId);

                    }
                    // Also runs when code is 1 but data is null, in which case nothing is saved
                    // and no screen is started.
                    LoginActivity.this.finish();
                }
            }
        };
    }

    /**
     * Used by every request on this screen, so it closes whichever dialog the dialog field holds
     * at that moment.
     */
    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
                ProgressDialogUtils.Close(dialog);
            }
        };
    }

    /**
     * Registers the push identifiers for the logged-in account. It reads the access token from the
     * user bean on the application, so it has to run after login has stored that bean.
     */
    private void notifyServer(Context context, String appid, String userId, String channelId) {
        int netType = CheckNetUtils.getAPNType(this);
        if (netType == -1) {
            ToastUtils.ShowShort(this, R.string.network_failed);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "base.bindpushinfo");
            //accesstoken
            params.put("accesstoken", BaseApplication.getInstance().getUserInfoBean().accesstoken);
            //百度推送id
            params.put("baid", appid);
            //百度userid
            params.put("buid", userId);
            //百度推送 channelid
            params.put("bcid", channelId);

            params.putAll(UrlBuilder.getInstance().getDefaultParams());

            // Sent to a different endpoint from the login and invite requests.
            String url = YaltaConstants.RIO_URL;
            GsonRequestPost<FolderBean> gsonRequest = new GsonRequestPost<FolderBean>(url, FolderBean.class, null, LoadDataListener(), DataErrorListener(), params);

            mRequestQueue.add(gsonRequest);

        }
    }

    private Response.Listener<FolderBean> LoadDataListener() {
        return new Response.Listener<FolderBean>() {
            @Override
            public void onResponse(FolderBean response) {
                Util.logErro("kktest", response.msg + "..............");
                // Code 4 shows the dialog that sends the user back to login; code 1 and any other
                // code need no action.
                if (response.code == 1) {
                } else if (response.code == 4) {
                    Util.showGoLoginDialog(getApplicationContext());
                }
            }
        };
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole app through the application instead of returning to an earlier
        // screen; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出
            BaseApplication app = (BaseApplication) getApplication();
            app.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getConfirmCode();
                break;
            case R.id.btn_login:
                String mobile_number = et_phone.getText().toString();
                // Only emptiness and a length of 11 are checked; the characters themselves are
                // not.
                if (mobile_number.equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (mobile_number.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                String password = et_pwd.getText().toString();
                if (password.equals("")) {
                    ToastUtils.ShowShort(this, "请输入验证码");
                    return;
                } else if (invitecode.length() > 0 && invitecode.length() != 6) {
                    ToastUtils.ShowShort(this, "请输入正确邀请码");
                    return;
                }
                goLogin();
                break;
            case R.id.iv_is_checked:
                if (isChecked) {
                    iv_checked.setImageResource(R.drawable.unchecked);
                    isChecked = false;
                } else {
                    iv_checked.setImageResource(R.drawable.checked);
                    isChecked = true;
                }

                // A one-shot timer posts message 2, and the handler applies the tick state to the
                // login button on the main thread. The task cancels its own timer after its single
                // run.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(2);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 0);
                break;
            case R.id.more_xieyi:
                Intent intent = new Intent(this, TermsOfServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_code_title:
                // Toggles the invite-code panel and its divider, switching the arrow image to
                // match.
                if (isshow) {
                    rl_code.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    iv_image.setImageResource(R.drawable.up_image);
                    isshow = false;
                } else {
                    rl_code.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    iv_image.setImageResource(R.drawable.loading_more);
                    isshow = true;
                }

                break;

            default:
                break;
        }
    }

    public void getConfirmCode() {
        // Guards against duplicate requests while one is pending or a countdown is running.
        if (!clickStatud) {
            clickStatud = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "account.getlogincode");
            params.put("mobile", et_phone.getText().toString());
            // Unlike login, this is a GET request whose parameters are built into the URL.
            String url = UrlBuilder.getInstance().makeRequestV2(params);

            GsonRequest<BaseItem> gsonRequest = new GsonRequest<BaseItem>(url, BaseItem.class, null, getConfirmCodeListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clears the guard so the user can retry, then reuses the shared error
                    // listener to toast and close the dialog.
                    clickStatud = false;
                    DataErrorListener().onErrorResponse(error);
                }
            });
            mRequestQueue.add(gsonRequest);
            Util.logErro("kktest", url);

            dialog = ProgressDialogUtils.showDialog(this, "正在获取验证码");
        }
    }

    /**
     * 定时任务：验证码倒计时
     */
    private static int recLen = 60;

    /**
     * The daemon flag means this timer thread does not keep the process alive.
     */
    private Timer timer = new Timer(true);

    /**
     * Runs on the timer thread, so it only posts message 1 and leaves button changes to the
     * handler.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            System.gc();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages from the timer
     * threads are handled on the UI thread, where the buttons can be changed.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (recLen < 0) {
                        clickStatud = false;
                        // After cancel neither object can be reused, which is why timerCansel is
                        // set for daoJiShi.
                        timer.cancel();
                        task.cancel();
                        recLen = 60;
                        timerCansel = true;
                        btn_get_code.setText("获取验证码");
                        btn_get_code.setBackgroundResource(R.drawable.button_press);
                    } else {
                        btn_get_code.setText("还有" + recLen + "秒重新发送");
                        recLen--;
                        btn_get_code.setBackgroundResource(R.drawable.btn_bg_disabled);
                    }
                    break;

                case 2:
                    if (isChecked) {
                        btn_login.setBackgroundResource(R.drawable.button_press);
                        btn_login.setClickable(true);
                    } else {
                        btn_login.setBackgroundResource(R.drawable.btn_bg_disabled);
                        btn_login.setClickable(false);
                    }
                    break;
            }
        }
    };

    private Response.Listener<BaseItem> getConfirmCodeListener() {
        return new Response.Listener<BaseItem>() {
            @Override
            public void onResponse(BaseItem response) {
                ProgressDialogUtils.Close(dialog);
                if (response.code == 1) {
                    daoJiShi();
                    // Keeps the guard set for the whole countdown; the handler clears it when the
                    // countdown ends.
                    clickStatud = true;
                    Toast.makeText(LoginActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                } else {
                    clickStatud = false;
                    Toast.makeText(LoginActivity.this, response.msg, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Starts the countdown, with the first tick immediate and one tick every 1000 ms. The first
     * run uses the field timer and task; after a finished countdown it builds new ones first.
     */
    public void daoJiShi() {
        if (timerCansel) {
            // Unlike the initial timer, the replacement is not a daemon.
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    System.gc();
                }
            };
        }
        timer.schedule(task, 0, 1000);
    }

    private Response.Listener<InviteBean> LoadInviteDataListener() {
        return new Response.Listener<InviteBean>() {
            @Override
            public void onResponse(InviteBean response) {
                // If the call fails or the code is not 1, the section keeps the visibility set in
                // the layout.
                if (response.code == 1) {
                    if (response.data != null) {
                        ll_invite.setVisibility(View.VISIBLE);
                    } else {
                        ll_invite.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

}

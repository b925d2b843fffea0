/*
 * Splash screen that waits one second and then picks the first screen from saved preferences. An
 * empty "isFirstIn" flag opens the guide. A missing saved user, or a login state of 0, opens
 * login. Otherwise the saved user, state and status are restored onto the application and the
 * status picks the screen. onDestroy removes the delayed runnable so it cannot start a screen
 * after the splash is gone.
 */
package net.kk.yalta.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.utils.LogUtils;

/**
 * logo专场页面
 *
 */
public class LogoAcivity extends Activity {
    public SharedPreferences mSharedPreferences;
    private Handler mHandler;
    private Runnable mStartRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        BaseApplication.getInstance().addActivity(this);
        mStartRunnable = new Runnable() {
            @Override
            public void run() {
                mSharedPreferences = getSharedPreferences("isFirstIn", Activity.MODE_PRIVATE);
                // Any non-empty value counts as having seen the guide.
                String logininfo = mSharedPreferences.getString("isfirst", "");
                if (logininfo.equals("")) {
                    Intent intent = new Intent(LogoAcivity.this, FinalGuideViewActivity.class);
                    startActivity(intent);
                    LogUtils.logErro("kktest", logininfo);
                } else {
                    mSharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
                    String userinfo = mSharedPreferences.getString("logininfo", "");
                    if ("".equals(userinfo)) {
                        Intent intent = new Intent(LogoAcivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Returning here skips the finish call below, so the splash stays beneath
                        // the login screen.
                        return;
                    } else {
                        // Parses the JSON that LoginActivity saved after a successful login.
                        UserInfoBean bean = new Gson().fromJson(userinfo, UserInfoBean.class);
                        int loginState = bean.loginState;
                        int code = bean.data.status;
                        BaseApplication.getInstance().loginState = bean.loginState;
                        BaseApplication.getInstance().status = code;
                        BaseApplication.getInstance().userInfoBean = bean;
                        // Status 1 opens the main screen, 2 opens login, and 3 opens profile
                        // completion; any other status starts nothing, but the splash still
                        // finishes.
                        if (loginState == 0) {
                            Intent intent = new Intent(LogoAcivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else if (code == 1) {
                            Intent intent = new Intent(LogoAcivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (code == 2) {
                            Intent intent = new Intent(LogoAcivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else if (code == 3) {
                            Intent intent = new Intent(LogoAcivity.this, ImproveDataActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                LogoAcivity.this.finish();
            }
        };
        mHandler = new Handler();
        // The 1000 ms delay is the time the logo stays on screen.
        mHandler.postDelayed(mStartRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable if the splash is closed before the delay has passed.
        mHandler.removeCallbacks(mStartRunnable);
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }
}

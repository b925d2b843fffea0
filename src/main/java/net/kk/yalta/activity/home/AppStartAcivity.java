/*
 * Splash screen: it shows the start layout and, one second later, lets UILayer.gotoPageByStatus
 * choose the next page. onDestroy cancels the pending step so it never runs for a destroyed
 * activity.
 */
package net.kk.yalta.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import net.kk.yalta.R;
import net.kk.yalta.activity.UILayer;

/**
 * 启动页面
 */
public class AppStartAcivity extends Activity
{
    private Handler mHandler;
    private Runnable mStartRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_app_start);

        mStartRunnable = new Runnable()
        {
            public void run()
            {
                UILayer.getInstance().gotoPageByStatus(AppStartAcivity.this,true);
            }
        };
        // Created on the main thread, so the runnable is posted to the main looper and may start
        // UI navigation.
        mHandler = new Handler();
        mHandler.postDelayed(mStartRunnable, 1000); // 延迟1秒

    }

    @Override
    protected void onDestroy()
    {
        // Without this, leaving within the first second would still fire gotoPageByStatus with
        // this destroyed activity.
        mHandler.removeCallbacks(mStartRunnable);
        super.onDestroy();
    }
}

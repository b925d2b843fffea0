/*
 * Shows four switches for task and team notifications, sound and vibrate, backed by the current
 * account's configuration. onCreate fills the switches from the configuration already held,
 * onStart asks the server for the settings and refills the switches on success, and onStop sends
 * whatever the switches show. Because the save runs in onStop, it happens every time the screen
 * leaves view, not only when it closes.
 */
package net.kk.yalta.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;

import net.kk.ui.SwitchButton;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.UpdateNotifySettingHandler;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

public class PushSettingActivity extends BaseActivity {

    // 接收消息通知
    private SwitchButton cbNotifyTask;
    private SwitchButton cbNotifyTeam;

    // 震动和声音
    private SwitchButton cbSound;
    private SwitchButton cbVibrate;

    // 等待对话框
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);

        // 绑定返回按钮
        bindBackButton();

        // 寻找View
        findView();

        // 设置使用者界面
        configUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 加载数据
        loadData();
    }

    /**
     * The update is started before super.onStop. Both callbacks are empty, so a failed update goes
     * unnoticed.
     */
    @Override
    protected void onStop() {
        // 更新推送状态
        BizLayer.getInstance().getUserModule().updateNotifyStatus(
                cbNotifyTask.isChecked(),
                cbNotifyTeam.isChecked(),
                cbSound.isChecked(),
                cbVibrate.isChecked(),
                this,
                new SimpleHttpResponseHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(YaltaError error) {

                    }
                });

        super.onStop();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shown on every onStart and dismissed in either callback.
        progressDialog = KKHelper.showProgreeDialog(this);

        // 获取通知设置
        BizLayer.getInstance().getUserModule().getNotifyStatus(
                this,
                new UpdateNotifySettingHandler() {

                    @Override
                    public void onGotDataFailed(YaltaError error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onUpdateNotifySettingSuccess() {
                        // No values arrive in this callback; configUI reads them again from the
                        // current account.
                        progressDialog.dismiss();

                        // 设置使用者界面
                        configUI();
                    }
                });

    }

    /**
     * 设置使用者界面
     */
    private void configUI() {
        UserAccountEntity account = BizLayer.getInstance().getUserModule().getCurrentAccount();
        // A null account leaves the switches at their layout defaults.
        if (account != null) {
            // The task switch follows the reply flag and the team switch follows the plan flag,
            // matching the cbNotifyReply and cbNotifyPlan view ids.
            cbNotifyTask.setChecked(account.getConfiguration().getReplyNotify());
            cbNotifyTeam.setChecked(account.getConfiguration().getPlanNotify());
            cbSound.setChecked(account.getConfiguration().getAllowSound());
            cbVibrate.setChecked(account.getConfiguration().getAllowVibrate());
        }
    }

    private void findView() {
        // 寻找所有的View
        cbNotifyTask = (SwitchButton) findViewById(R.id.cbNotifyReply);
        cbNotifyTeam = (SwitchButton) findViewById(R.id.cbNotifyPlan);

        cbSound = (SwitchButton) findViewById(R.id.cbSound);
        cbVibrate = (SwitchButton) findViewById(R.id.cbVibrate);
    }
}

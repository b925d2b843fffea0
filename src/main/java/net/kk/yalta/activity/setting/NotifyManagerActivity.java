/*
 * Shows notification settings as four checkboxes, loads them from the server on create, and sends
 * the checked states back when the user leaves by the back button or the back key. loadNotifyInfo
 * reads the data.settings object, maps its booleans to the task and team boxes and its notifytype
 * code to the sound and vibrate boxes, then sets notifyLoaded. setNotify does nothing until that
 * flag is set, so leaving before the load finishes never sends the default unchecked boxes over
 * the stored settings.
 */
package net.kk.yalta.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

import org.json.JSONObject;

/**
 * 消息通知设置界面
 * 
 */
public class NotifyManagerActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	/** 任务通知 **/
	private CheckBox check_my_task;
	/** 团队通知 **/
	private CheckBox check_myteam_task;
	/** 声音 **/
	private CheckBox check_sound;
	/** 震动 **/
	private CheckBox check_shake;
	private ProgressDialog pd;
	/*
	 * 我的任务通知
	 */
	boolean isTasknotify;
	/*
	 * 团队通知
	 */
	boolean isTeamnotify;
	/*
	 * 通知类型：1代表无声无震动，2代表声音+震动， 3代表单有声音，4代表单有震动
	 */
	int notifytype;
	/*
	 * 设置是否已从服务器加载
	 */
	private boolean notifyLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notiyfymanager);
		bindBackButton();
		setupView();
		addListener();
		loadNotifyInfo();
	}

	private void loadNotifyInfo() {
		// 网络处理等待条显示
		pd = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getUserModule().getNotifySetting(this, BizLayer
				.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(),
				new SimpleHttpResponseHandler() {
					@Override
					public void onSuccess() {
						// 网络处理等待条销毁
						pd.dismiss();

						// optBoolean and optInt give false and 0 for missing keys, and notifytype
						// 0 matches no case in initView, leaving sound and vibrate unchanged.
						JSONObject data = getResponseData().optJSONObject(
								"data");
						JSONObject setting_notify = data
								.optJSONObject("settings");
						Log.i("LGC", "data=" + data
								+ ",setting_notify=" + setting_notify);
						// 初始化 任务提醒和团队提醒选中状态
						isTeamnotify = setting_notify
								.optBoolean("teamnotify");
						isTasknotify = setting_notify
								.optBoolean("tasknotify");
						notifytype = setting_notify.optInt("notifytype");
						initView();
						// Set only after the boxes show the server values, so setNotify cannot
						// send the defaults.
						notifyLoaded = true;
					}

					@Override
					public void onFailure(YaltaError error) {
						// 网络处理等待条销毁
						pd.dismiss();
					}
				});
	}

	protected void initView() {
		// 初始化 任务提醒和团队提醒选中状态
		if (isTasknotify) {
			check_my_task.setChecked(true);
		} else {
			check_my_task.setChecked(false);
		}
		if (isTeamnotify) {
			check_myteam_task.setChecked(true);
		} else {
			check_myteam_task.setChecked(false);
		}

		// 1代表无声无震动，2代表声音+震动，
		// 3代表单有声音，4代表单有震动
		switch (notifytype) {
		// For example, notifytype 3 checks sound only. Values outside 1 to 4 leave both boxes as
		// they are.
		case 4:
			check_shake.setChecked(true);
			check_sound.setChecked(false);
			break;
		case 3:
			check_shake.setChecked(false);
			check_sound.setChecked(true);
			break;
		case 2:
			check_shake.setChecked(true);
			check_sound.setChecked(true);
			break;
		case 1:
			check_shake.setChecked(false);
			check_sound.setChecked(false);
			break;
		default:
			break;
		}
	}

	private void addListener() {
		// Registering here replaces any listener set earlier on the back button, so the settings
		// are sent before finish.
		findViewById(R.id.btn_back).setOnClickListener(this);
		check_my_task.setOnCheckedChangeListener(this);
		check_myteam_task.setOnCheckedChangeListener(this);
		check_sound.setOnCheckedChangeListener(this);
		check_shake.setOnCheckedChangeListener(this);
	}

	private void setupView() {
		// 初始化各个控件
		check_my_task = (CheckBox) findViewById(R.id.check_my_task);
		check_myteam_task = (CheckBox) findViewById(R.id.check_myteam_task);
		check_shake = (CheckBox) findViewById(R.id.check_shack);
		check_sound = (CheckBox) findViewById(R.id.check_sound);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The save request is started and the screen finishes without waiting for its result.
			setNotify();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the four current checkbox states. Both callbacks are empty, so a failed save goes
	 * unnoticed.
	 */
	private void setNotify() {
		if (!notifyLoaded) {
			return;
		}
		// 通知设置
		BizLayer.getInstance().getUserModule().setNotifyStatus(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(), this, check_my_task.isChecked(),
				check_myteam_task.isChecked(),
				check_shake.isChecked(), check_sound.isChecked(), new SimpleHttpResponseHandler() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onFailure(YaltaError error) {
						
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also saves, then the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setNotify();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Box changes are not sent one by one; only the states at exit are sent.
		switch (buttonView.getId()) {
		case R.id.check_sound:

			break;

		default:
			break;
		}
	}
}

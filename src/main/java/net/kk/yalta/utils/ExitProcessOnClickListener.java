/*
 * Stops the push service, unbinds the chat module's push service when getHasUnbinded returns true,
 * finishes HomeActivity.mainAvtivity if it is set, and then kills the process.
 */
package net.kk.yalta.utils;

import android.app.Activity;
import android.content.DialogInterface;

import net.kk.yalta.activity.home.HomeActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.service.YaltaPushService;

/**
 * 退出程序(杀死进程)
 *
 */
class ExitProcessOnClickListener implements DialogInterface.OnClickListener {
	Activity activity;
	
	public ExitProcessOnClickListener(Activity _activity) {
		this.activity = _activity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	YaltaPushService.actionStop(ContextUtil.getInstance());
    	if (BizLayer.getInstance().getChatModule().getHasUnbinded()) {
			BizLayer.getInstance().getChatModule().unbindPushService();
		}
		
		if (HomeActivity.mainAvtivity != null) {
			HomeActivity.mainAvtivity.finish();
		}
		
		// Kills the process, so nothing after the click handler runs.
		android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}

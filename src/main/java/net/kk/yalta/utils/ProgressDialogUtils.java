package net.kk.yalta.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度框
 */
public class ProgressDialogUtils {

	public static ProgressDialog showDialog(Context context, String msg) {
		return showDialog(context, msg, false);
	}

	public static ProgressDialog showDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * Closes the dialog if one is showing; a dialog never shown (null) is fine.
	 */
	public static void Close(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

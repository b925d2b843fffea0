/*
 * Shows a toast with a string resource or text, for a short or long duration; each call creates
 * and shows a new Toast.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void ShowShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ShowLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}

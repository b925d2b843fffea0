/*
 * Reports the ConnectivityManager type of the active network, or -1 when there is none.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetUtils {

	/**
	 * 当前网络类型: the ConnectivityManager type of the connected network, -1 when offline.
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected also gives -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}

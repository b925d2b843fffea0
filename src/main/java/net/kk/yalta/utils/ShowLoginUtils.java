/*
 * Static login helper taking a Context; its method body performs no action.
 */
package net.kk.yalta.utils;

import android.content.Context;

public class ShowLoginUtils {
	public static void showLogin(Context context) {
	}
}

/*
 * Static helpers: debug logging, splitting a Content-Type header value into its media type and
 * charset, and asking the user before exiting through ExitProcessOnClickListener.
 */
package net.kk.yalta.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * 网络请求用到的小工具: 日志, 以及从 Content-Type 头中取出类型和字符集; 退出程序.
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}

	/**
	 * "text/html; charset=GBK" 得到 "GBK"; 没有写字符集时得到 "utf-8".
	 */
	public static String getCharset(String contentType) {
		// Each ';' part is trimmed and matched without case, so "text/html; Charset=GBK" gives
		// "GBK" with the value kept as written; a null header throws NullPointerException.
		for (String part : contentType.split(";")) {
			String item = part.trim();
			if (item.toLowerCase().startsWith("charset=")) {
				return item.substring("charset=".length());
			}
		}
		return "utf-8";
	}

	/**
	 * "text/html; charset=GBK" 得到 "text/html".
	 */
	public static String getContentType(String contentType) {
		// The first part before ';', trimmed; a value with no ';' comes back whole, trimmed.
		return contentType.split(";")[0].trim();
	}

	/**
	 * 询问是否退出, 确定后结束进程 (ExitProcessOnClickListener).
	 */
	public static void exitProcess(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("确定要退出吗？")
				.setPositiveButton("确定", new ExitProcessOnClickListener(activity))
				.setNegativeButton("取消", null).show();
	}
}

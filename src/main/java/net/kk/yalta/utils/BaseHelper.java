package net.kk.yalta.utils;

import android.util.Log;

/**
 * 网络请求用到的小工具: 日志, 以及从 Content-Type 头中取出类型和字符集.
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}

	/**
	 * "text/html; charset=GBK" 得到 "GBK"; 没有写字符集时得到 "utf-8".
	 */
	public static String getCharset(String contentType) {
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
		return contentType.split(";")[0].trim();
	}
}

package net.kk.yalta.utils;

import android.content.Context;

public class Utils {

	public static int dip2px(Context context, float dpValue) {
		return Util.dip2px(context, dpValue);
	}

	/**
	 * 直辖市: a province that is one city (北京, 上海, 天津, 重庆), shown by its city and area.
	 */
	public static boolean isCity(String province) {
		return province != null && province.matches("(北京|上海|天津|重庆).*");
	}
}

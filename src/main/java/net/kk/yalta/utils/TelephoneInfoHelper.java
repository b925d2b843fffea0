/*
 * Wraps a context to give the values describing this client: the device id and app version from
 * DeviceManagerUtils, and the fixed platform name "android".
 */
package net.kk.yalta.utils;

import android.content.Context;

/**
 * 客户端的标识: 设备号, 平台和应用版本 (设备号和版本取自 DeviceManagerUtils).
 */
public class TelephoneInfoHelper {

	private Context context;

	public TelephoneInfoHelper(Context context) {
		this.context = context;
	}

	public String getClientID() {
		return DeviceManagerUtils.getDeviceId(context);
	}

	public String getProductId() {
		return "android";
	}

	public String getProductVersion() {
		return DeviceManagerUtils.getApplicationVersionInfo(context);
	}
}

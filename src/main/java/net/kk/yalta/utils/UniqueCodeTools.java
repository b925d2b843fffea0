/*
 * Returns the device id from DeviceManagerUtils for the given context; it keeps no state, yet is
 * called on an instance.
 */
package net.kk.yalta.utils;

import android.content.Context;

/**
 * 本机的唯一标识, 用于给本机生成的文件命名.
 */
public class UniqueCodeTools {

	/**
	 * 设备唯一识别码 (DeviceManagerUtils.getDeviceId).
	 */
	public String getUniqueCode(Context context) {
		return DeviceManagerUtils.getDeviceId(context);
	}
}

/*
 * Gathers app and device details into public static fields for other code to read. init sets
 * version from the package's versionName, type from the OS release, name from the device model and
 * id from the telephony service. type, name and id are URL-encoded. The fields stay null until
 * init has run.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 提供设备信息
 *
 */
public class DeviceManagerUtils {

	public static String version;
	public static String type;
	public static String name;
	public static String id;
	public static void init(Context context) {
		version = getApplicationVersionInfo(context);
		String tmptype = getDeviceType();
		// Replacing the whole string with its encoded form leaves type equal to
		// Uri.encode(tmptype), so the space after "Android" becomes %20.
		type = tmptype.replace(tmptype, Uri.encode(tmptype));
		String tmpname = getDeviceName();
		name = tmpname.replace(tmpname, Uri.encode(tmpname));
		getDeviceId(context);
		// getDeviceId returns null when no id is available, and id is then left null.
		// Reading it needs the phone-state permission.
		String tmpid = getDeviceId(context);
		id = tmpid == null ? null : tmpid.replace(tmpid, Uri.encode(tmpid));
	}

	/**
	 * 软件版本
	 */
	public static String getApplicationVersionInfo(Context context) {
		String versionCode = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionName;
		} catch (Exception e) {
			// Any failure, such as the package not being found, is logged, and the empty string
			// set above is returned.
			Log.e("Versioninfo", "Exception", e);
		}
		return versionCode;
	}

	/**
	 * 设备类型
	 */
	public static String getDeviceType() {
		String currentSystemVersionString = Build.VERSION.RELEASE;
		return "Android " + currentSystemVersionString;
	}

	/**
	 * 设备名称
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * 设备唯一识别码
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}

package net.kk.yalta.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

/**
 * 客户端的标识: 设备号, 平台和应用版本.
 */
public class TelephoneInfoHelper {

	private Context context;

	public TelephoneInfoHelper(Context context) {
		this.context = context;
	}

	public String getClientID() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String getProductId() {
		return "android";
	}

	public String getProductVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

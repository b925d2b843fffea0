package net.kk.yalta.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import net.kk.yalta.activity.LoginActivity;
import net.kk.yalta.view.AlertDialog;

/**
 * 常用工具: sizes, manifest meta-data, logs and the dialogs that the server's answers call for.
 */
public class Util {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The int meta-data of the manifest's application under this key, 0 when there is none.
	 */
	public static int getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getInt(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logErro("Util", e.toString());
		}
		return 0;
	}

	/**
	 * 是否全是数字 (and not empty)
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static void logErro(String tag, String msg) {
		LogUtils.logErro(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		LogUtils.logDebug(tag, msg);
	}

	/**
	 * 登录失效 (code 4): asks the user to log in again and opens the login screen. An
	 * application context can show no dialog, so the login screen opens at once.
	 */
	public static void showGoLoginDialog(final Context context) {
		if (!(context instanceof Activity)) {
			ToastUtils.ShowShort(context, "登录已失效，请重新登录");
			goLogin(context);
			return;
		}
		new AlertDialog(context).builder().setTitle("登录失效")
				.setMsg("您的登录已失效，请重新登录").setCancelable(false)
				.setPositiveButton("重新登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goLogin(context);
					}
				}).show();
	}

	private static void goLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 医生资质待审核: the function is not open yet.
	 */
	public static void showNoAccpetDialog(Context context) {
		new AlertDialog(context).builder().setTitle("待审核")
				.setMsg("您的医生资质正在审核中\n审核通过后才能使用本功能").setCancelable(true)
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}

/*
 * Shows short toasts through the application context returned by ContextUtil.getInstance(), so
 * callers need no activity, and opens a "please wait" progress dialog that the caller must close.
 */
package net.kk.yalta.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import net.kk.yalta.application.ContextUtil;

/**
 * 界面上常用的提示: 全局的 Toast 和等待对话框.
 */
public class KKHelper
{
	/**
	 * 用应用的全局上下文显示提示, 不依赖当前界面.
	 */
	public static void showToast(String message)
	{
		ToastUtils.ShowShort(ContextUtil.getInstance(), message);
	}

	/**
	 * 显示一个等待对话框并返回它, 由调用者关闭.
	 */
	public static ProgressDialog showProgreeDialog(Activity activity)
	{
		// true lets the user cancel the dialog, e.g. with the back key.
		return ProgressDialogUtils.showDialog(activity, "请稍候...", true);
	}
}

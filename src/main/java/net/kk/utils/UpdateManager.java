package net.kk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 下载新版本的安装包: 交给系统的下载管理器在后台下载, 下载完成后在通知栏点击安装.
 */
public class UpdateManager
{
	private Activity activity;
	private String url;
	private String fileName;

	public UpdateManager(Activity activity, String url, String fileName)
	{
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
	}

	public void showDownloadDialog()
	{
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

		new AlertDialog.Builder(activity)
				.setTitle("正在下载新版本")
				.setMessage("下载完成后请在通知栏点击安装")
				.setPositiveButton("确定", null)
				.show();
	}
}

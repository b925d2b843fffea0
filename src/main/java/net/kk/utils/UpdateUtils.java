/*
 * Helpers that read the installed version name and ask the user module whether a newer build
 * exists, then offer that build in a dialog.
 */
package net.kk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import net.kk.yalta.R;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.CheckNewVerionHandler;
import net.kk.yalta.utils.HUDHelper;

public class UpdateUtils
{
	public static String getAppVersionName(Context context)
	{
		String versionName = "";
		try
		{
			// The package name is fixed here; a missing package or an empty name yields an empty
			// string instead of null.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("net.kk.yalta", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName))
			{
				return "";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	public static void checkNewVersion(final Activity activity, final boolean withUI)
	{
		BizLayer.getInstance().getUserModule().checkNewVersion(activity, new CheckNewVerionHandler()
		{
			@Override
			public void onSuccess(Boolean isUpgrade, String version, String description, final String url)
			{
				// On an upgrade the dialog offers to update or cancel. A URL ending in .apk is
				// downloaded through UpdateManager as yalta.apk, and any other URL is opened with
				// ACTION_VIEW.
				if (isUpgrade)
				{
					new AlertDialog.Builder(activity)
							.setTitle("发现新版本")
							.setMessage(description)
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									if (url.endsWith(".apk"))
									{
										UpdateManager updateManager = new UpdateManager(activity, url,
												"yalta.apk");
										updateManager.showDownloadDialog();
									} else
									{
										Uri uri = Uri.parse(url);
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										activity.startActivity(it);
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
				} else
				{
					// withUI only affects the up-to-date case, so a background check stays silent
					// when nothing is new.
					if (withUI)
					{
						HUDHelper.getInstance().showSuccessHUD(activity, "已经是最新版本");
					}
				}
			}

			// Both failure callbacks are empty, so a failed check shows nothing even when withUI
			// is true.
			@Override
			public void onFailure(YaltaError error) 
			{
			}

			@Override
			public void onGotDataFailed(YaltaError error)
			{
			}

		});
	}
}

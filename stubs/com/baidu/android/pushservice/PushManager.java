package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu push SDK's PushManager (not served by any registry). A plain stand-in
 * of a push service that can't be had here: starting it answers as the service does once bound,
 * with the RECEIVE broadcast of a successful method_bind to this app, whose ids it makes for this
 * install from the API key and the phone's device id. No push message arrives except as
 * broadcasts that a test sends itself.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String content;
		try {
			JSONObject ids = new JSONObject();
			ids.put("appid", number(apiKey));
			ids.put("user_id", number(apiKey + "/" + deviceId));
			ids.put("channel_id", number(deviceId));
			content = new JSONObject().put("response_params", ids).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
				.setPackage(context.getPackageName()).putExtra("method", "method_bind").putExtra("error_msg", 0)
				.putExtra("content", content.getBytes()));
	}

	private static String number(String from) {
		return Integer.toString(String.valueOf(from).hashCode() & Integer.MAX_VALUE);
	}
}

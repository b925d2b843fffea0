package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's PushManager (not served by any registry). A plain stand-in
 * of a push service that can't be had here: starting it binds nothing, so no push arrives
 * except as broadcasts that a test sends itself.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork: no push service here");
	}
}

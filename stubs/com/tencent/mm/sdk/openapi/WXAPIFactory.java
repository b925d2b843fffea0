package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry). A plain stand-in of a
 * share and sign-in service: the api it makes answers as a phone without WeChat.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}

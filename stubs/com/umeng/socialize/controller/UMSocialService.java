package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng share's UMSocialService. A plain stand-in of a share and sign-in service:
 * no sign-in handler is registered, so no activity result is handed to one.
 */
public class UMSocialService {
	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public static class Config {

		/**
		 * Returns the handler registered for this request code: null, as none is.
		 */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}

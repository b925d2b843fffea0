package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng share's UMServiceFactory (not served by any registry). A plain stand-in of
 * a share and sign-in service.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}

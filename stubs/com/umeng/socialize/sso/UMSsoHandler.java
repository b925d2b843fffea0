package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng share's sign-in handler. A plain stand-in of a sign-in service: the stand-in
 * service registers none, and a result handed to one is dropped.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

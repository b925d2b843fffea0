/*
 * Keeps the push-channel ids and the signed-in user id in static fields shared across the app, and
 * sends them to the server. isBinded records whether the last such request succeeded or failed.
 */
package com.baidu.push.example;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.SimpleHttpResponseHandler;

public class PushHelper {

    public static String baiduAppId = null;    
    public static String baiduPushUserId = null;
    public static String baiduPushChannelId = null;
    public static String userId = null;
    public static Boolean isBinded = false;
    
    /**
     * Returns without sending anything unless all four fields are non-null, so a call made before
     * every value is known is harmless.
     */
    public static void bindPushIdToServer(){
    	if( baiduAppId != null && baiduPushUserId != null && baiduPushChannelId!=null && userId!=null  ){
    		BizLayer.getInstance().getUserModule().bindPushInfo(baiduAppId, baiduPushUserId, baiduPushChannelId, ContextUtil.getInstance(), new SimpleHttpResponseHandler(){
				@Override
				public void onSuccess() {
					isBinded = true;
				}

				@Override
				public void onFailure(YaltaError error) {
					isBinded = false ;
				}      
            });
    	}
    }


}

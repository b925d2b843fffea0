/*
 * Receives broadcasts from the Baidu push service and turns them into app actions. A bind result
 * fills PushHelper's static ids and starts the server bind. A pushed message is parsed as JSON,
 * and its custom_content type picks a handler that rebroadcasts the case or group id inside the
 * app and shows a notification unless the user is already chatting there. Notification clicks are
 * only logged.
 */
package com.baidu.push.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.kk.yalta.activity.UILayer;
import net.kk.yalta.application.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YaltaPushMessageReceiverForBaiduChannel extends BroadcastReceiver {
	private static final String tag = "YaltaPushMessageReceiverForBaiduChannel";
	
	/**
	 * These are the actions of the in-app broadcasts for a new case request and for a new group
	 * message, and each carries its id under the matching extra key below.
	 */
	public static final String INTENT_ID_CASK_NEW_TASK_FROM_BAIDU = "android.intent.action.CaseNewTask";
	public static final String INTENT_ID_GROUP_NEW_MESSAGE_FROM_BAIDU = "android.intent.action.GroupNewMessage";
	
	public static final String EXTRA_KEY_MEDICALCASE_ID = "medicalcaseId"; 
	public static final String EXTRA_KEY_GROUP_ID = "groupId";
		
    /**
     * 推送消息的回调方法
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // MESSAGE is acted on; of RECEIVE, a successful bind records the push ids and sends them
        // to the server; a notification CLICK is just logged.
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            onReceiveActionMessage(intent);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_msg", 0);
            String content = new String(intent.getByteArrayExtra("content"));
            Log.d(tag, "receive - method" + method + "errorCode" + errorCode + "content" + content);
            // Only a bind reply with error value 0 is parsed, and a missing extra also counts as
            // 0. The content must hold response_params with appid, user_id and channel_id. A
            // missing key throws JSONException, which keeps any fields already assigned and skips
            // the server bind.
            if ("method_bind".equals(method) && errorCode == 0) {
                try {
                    JSONObject ids = new JSONObject(content).getJSONObject("response_params");
                    PushHelper.baiduAppId = ids.getString("appid");
                    PushHelper.baiduPushUserId = ids.getString("user_id");
                    PushHelper.baiduPushChannelId = ids.getString("channel_id");
                    PushHelper.bindPushIdToServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            String title = intent.getStringExtra("notification_title");
            String content = intent.getStringExtra("notification_content");
            Log.d(tag, "click - title" + title + "content" + content);
            // 可以依据通知内容进行相应操作，这里没做处理
        }
    }
    
    
    /**
     * The message_string extra must be a JSON object, and a malformed one is printed and dropped.
     * Messages with no custom_content object, or with a type other than case_new_ask or
     * group_new_msg, are ignored.
     */
    private void onReceiveActionMessage(Intent intent) {
		String messageString = intent.getExtras().getString("message_string");
        Log.d(tag,"push - messageString" + messageString);
        
        JSONObject obj;
        try {
            obj = new JSONObject(messageString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JSONObject obj2 = obj.optJSONObject("custom_content");
        if (obj2 != null) {
            // optString gives an empty string, not null, for a missing key, so an absent type
            // falls through both comparisons.
            String type = obj2.optString("type");
			if( type != null){
				if ( "case_new_ask".equals(type) ){
					onReceiveCaseNewAsk(obj2);
				}
				else if ( "group_new_msg".equals(type) ){
					onReceiveNewGroupMessage( obj2 );
				}
			}
        }
	}
	
    private void onReceiveCaseNewAsk( JSONObject obj ){
    	String id = obj.optString("id");
    	Intent broadcast = new Intent(INTENT_ID_CASK_NEW_TASK_FROM_BAIDU)
    									.putExtra( EXTRA_KEY_MEDICALCASE_ID, id );
        ContextUtil.getInstance().sendBroadcast(broadcast);
        // 触发notification
        if ( !id.equals(ContextUtil.MedicalcaseIdNowChatting) ){
        	UILayer.getInstance().showNotify( obj.optString("content") , Integer.parseInt(id) );
        }
    }
    
    private void onReceiveNewGroupMessage( JSONObject obj ){
    	String groupId = obj.optString("groupid");
    	Intent broadcast = new Intent(INTENT_ID_GROUP_NEW_MESSAGE_FROM_BAIDU)
    									.putExtra( EXTRA_KEY_GROUP_ID, groupId );
        ContextUtil.getInstance().sendBroadcast(broadcast);
        // Groups follow the same rule as cases, keyed by groupid and by ContextUtil's current
        // group.
        if ( !groupId.equals(ContextUtil.AppGroupIdNowChatting ) ){
        	UILayer.getInstance().showNotify( obj.optString("content") , Integer.parseInt(groupId) );
        }
    }
}

/*
 * Connects to YaltaPushService and turns its incoming JSON strings into stored messages.
 * bindPushService starts and binds the service. When the binding connects, this object keeps the
 * service and registers itself as its message listener, and a disconnect clears it. Each received
 * "pmsg" or "gmsg" whose guid is not already stored is saved and announced by a broadcast carrying
 * the new row id, which NewMessageReceiver receives once ChatModule registers it. Other cmd values
 * are parsed, but nothing is stored.
 */
package net.kk.yalta.biz.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.MessageEntityDao;
import net.kk.yalta.dao.SessionEntity;
import net.kk.yalta.service.OnReceiveMessageListener;
import net.kk.yalta.service.YaltaPushService;
import net.kk.yalta.utils.Base64ConvertUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatServiceHandler implements ServiceConnection, OnReceiveMessageListener {

	private static final String tag = "ChatServiceHandler";
	/**
	 * Action of the broadcast sent for each stored incoming message; the extra "messageId" holds
	 * the row id.
	 */
	public static final String INTENT_ID_NEW_CHAT_MESSAGE_FROM_MQTT = "android.intent.action.ChatDetail";
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; ChatModule
	 * sends through it.
	 */
	private YaltaPushService pushService;

	public void bindPushService() {
		YaltaPushService.actionStart(ContextUtil.getInstance().getApplicationContext());
		Intent intent = new Intent(ContextUtil.getInstance().getApplicationContext(), YaltaPushService.class);
		// After actionStart, binds with BIND_AUTO_CREATE using this object as the connection, so
		// the service arrives later in onServiceConnected.
		ContextUtil.getInstance().getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Stops the service and unbinds this connection; on Android, unbinding a connection that is
	 * not bound throws IllegalArgumentException.
	 */
	public void unBindPushService() {
		YaltaPushService.actionStop(ContextUtil.getInstance().getApplicationContext());
		ContextUtil.getInstance().unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder localBinder) {
		try {
			// If the binder is not a PushServiceBinder, the cast fails, the error is only printed,
			// and pushService keeps its old value.
			this.pushService = ((YaltaPushService.PushServiceBinder) localBinder).getService();
			Log.d(tag, "pushService=" + pushService);
			Log.d(tag, "pushServiceConnection=" + pushService.getmConnection());
			pushService.setOnReceiveMessageListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		pushService = null;
	}

	@Override
	public void onReceiveMessage(String messageString) {
		String content = null;
		try {
			JSONObject messageJson = new JSONObject(messageString);
			Log.i(tag, "接收  messageString=" + messageString);
			String cmd = messageJson.getString("cmd");
			// skip messages whose guid is already stored
			try {
				List<MessageEntity> list = DBLayer
						.getInstance()
						.getDaoSession()
						.getMessageEntityDao()
						.queryBuilder()
						.where(MessageEntityDao.Properties.Uuid.eq(messageJson.optJSONObject("message").optString(
								"guid"))).list();
				if (list.size() > 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			MessageEntity messageEntity = new MessageEntity();
			Log.i(tag, "cmd=" + cmd);
			// pmsg reads the content and a numeric type, and it stores no uuid. A picture row is
			// inserted first so its id can be passed with the content to
			// Base64ConvertUtil.getImgUrl, and then the row is updated.
			if ("pmsg".equals(cmd)) {
				content = messageJson.getJSONObject("message").getString("content");
				messageEntity.setContent((content));
				messageEntity.setType(messageJson.getJSONObject("message").getInt("type"));
				// The send date is the local time of receipt, not a time taken from the payload.
				messageEntity.setSendDate(new Date());
				messageEntity.setSender(BizLayer.getInstance().getUserModule()
						.createOrUpdateUserByUserIdForChat(messageJson.getString("fromid")));
				DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(messageEntity);
				if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
					messageEntity
							.setImageFileUrl(Base64ConvertUtil.getImgUrl(messageEntity.getContent(), ""
									+ messageEntity.getId()));
					DBLayer.getInstance().getDaoSession().getMessageEntityDao().update(messageEntity);
				}
				Intent board = new Intent(INTENT_ID_NEW_CHAT_MESSAGE_FROM_MQTT).putExtra("messageId",
						messageEntity.getId());
				ContextUtil.getInstance().sendBroadcast(board);
			} else if ("gmsg".equals(cmd)) {
				// content is still null here, so text and other types get their content in the
				// last branch below.
				messageEntity.setContent((content));
				messageEntity.setType(BizLayer
						.getInstance()
						.getChatModule()
						.convertMessageTypeStringToCode(messageJson.optJSONObject("message").optString("msgType")));
				messageEntity.setSendDate(new Date());
				messageEntity.setUuid(messageJson.optJSONObject("message").optString("guid"));
				messageEntity.setSender(BizLayer.getInstance().getUserModule()
						.createOrUpdateUser(messageJson.getString("fromid")));
				Log.i("LGC", "messageJson.getString(fromid)=" + messageJson.getString("fromid"));
				if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
					messageEntity.setImageFileServerUrl(messageJson.getJSONObject("message").optString("src"));
					Log.i("LGC", "图片类型="+messageEntity.getImageFileServerUrl());
				} else if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {
					messageEntity.setVoiceSeconds(messageJson.getJSONObject("message").optInt("time"));
					messageEntity.setRecordFileServerUrl(messageJson.getJSONObject("message").optString("src"));
				}
				else{
					// A missing content field throws JSONException before the insert, so the
					// message is dropped.
					messageEntity
                    .setContent(messageJson.getJSONObject("message").getString("content"));
				}
				// The row is inserted before the session lookup, then linked and updated, so the
				// broadcast points at a row already tied to its group's session.
				DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(messageEntity);
				String groupId = messageJson.getJSONObject("message").getString("groupid");
				SessionEntity session = BizLayer.getInstance().getChatModule().createOrUpdateSessionByGroupId(groupId);
				messageEntity.setBelongToSession(session);
				DBLayer.getInstance().getDaoSession().getMessageEntityDao().update(messageEntity);
				Intent board = new Intent(INTENT_ID_NEW_CHAT_MESSAGE_FROM_MQTT).putExtra("messageId",
						messageEntity.getId());
				Log.i("LGC", "出发了");
				ContextUtil.getInstance().sendBroadcast(board);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public YaltaPushService getPushService() {
		return pushService;
	}

	public void setPushService(YaltaPushService pushService) {
		this.pushService = pushService;
	}

}

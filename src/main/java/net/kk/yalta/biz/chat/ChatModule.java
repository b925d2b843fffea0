/*
 * Chat business module. When an account is signed in, it binds the push service and the
 * new-message receiver. It stores and queries messages and sessions through the DAO session, and
 * serializes outgoing messages to JSON strings sent through ChatServiceHandler's push service.
 * Sessions are keyed by group id, and createOrUpdateSessionByGroupId is the shared path that
 * outgoing code and the received-message code use to find or create them. Sending relies on
 * becomeActive having bound the service, since ChatServiceHandler sets its push service when the
 * binding connects.
 */
package net.kk.yalta.biz.chat;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.baidu.push.example.PushHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import net.kk.yalta.activity.chat.NewMessageReceiver;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.MessageEntityDao;
import net.kk.yalta.dao.SessionEntity;
import net.kk.yalta.dao.SessionEntityDao;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.YaltaRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatModule extends BaseModule {
	/**
	 * Page size used by the one-argument loadMessageList.
	 */
	private static final int MESSAGE_LIST_DEFAULT_LIMIT = 20;
	/**
	 * Set true after becomeActive binds the push service, and set false again in
	 * unbindPushService.
	 */
	private boolean hasBinded = false;
	/**
	 * Lets resignActive unregister the receiver only if becomeActive registered it, because
	 * unregistering an unknown receiver throws IllegalArgumentException on Android.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Message type codes stored in MessageEntity. Codes 1 to 3 map to the wire strings below, and
	 * 4 has no string.
	 */
	public static final int MESSAGE_TYPE_CODE_TEXT = 1;
	public static final int MESSAGE_TYPE_CODE_PICTURE = 2;
	public static final int MESSAGE_TYPE_CODE_RECORD = 3;
	public static final int MESSAGE_TYPE_CODE_SYSTEM_HINT = 4;

	/**
	 * Session types stored on SessionEntity; when a group is created, type 1 is sent as "group"
	 * and type 2 as "temp".
	 */
	public static final int CHAT_SESSION_TYPE_GROUP_FOR_TEAM = 1;// 医生团队
	public static final int CHAT_SESSION_TYPE_GROUP_FOR_MEICALCASE = 2;// 会诊
	public static final int CHAT_SESSION_TYPE_GROUP_TEMP = 3;

	public static final String MESSAGE_TYPE_STRING_TEXT = "text";
	public static final String MESSAGE_TYPE_STRING_PICTURE = "image";
	public static final String MESSAGE_TYPE_STRING_VOICE = "audio";

	private ChatServiceHandler chatServiceHandler = new ChatServiceHandler();
	private NewMessageReceiver newMessageReceiver = new NewMessageReceiver();
	private static final String tag = "ChatModule";

	public boolean getHasUnbinded() {
		return hasBinded;
	}

	@Override
	public void becomeActive() {
		// Without a signed-in account nothing is bound or registered, so a later resignActive does
		// nothing.
		if (BizLayer.getInstance().getUserModule().getCurrentAccount() != null) {
			getChatServiceHandler().bindPushService();
			hasBinded = true;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ChatServiceHandler.INTENT_ID_NEW_CHAT_MESSAGE_FROM_MQTT);
			ContextUtil.getInstance().registerReceiver(newMessageReceiver, intentFilter);
			receiverRegistered = true;

			// Hands the account's access token to the push helper before it binds the push id to
			// the server.
			PushHelper.userId = BizLayer.getInstance().getUserModule().getCurrentAccount().getAccessToken();
			PushHelper.bindPushIdToServer();
		}
	}
	public void unbindPushService() {
		hasBinded = false;
		getChatServiceHandler().unBindPushService();
	}

	/**
	 * Only unregisters the receiver; the push service binding stays until unbindPushService is
	 * called.
	 */
	public void resignActive() {
		if (receiverRegistered) {
			ContextUtil.getInstance().unregisterReceiver(newMessageReceiver);
			receiverRegistered = false;
		}
	}

	public enum MessageStatus {
		MESSAGE_STATUS_NORMAL, MESSAGE_STATUS_SENDING, MESSAGE_STATUS_FAILED;
	}

	public List<MessageEntity> loadMessageList(SessionEntity sessionEntity) {
		return loadMessageList(sessionEntity, 0, MESSAGE_LIST_DEFAULT_LIMIT);
	}

	/**
	 * Returns up to pagesize messages of the session starting at offset, with no sort order set.
	 * For example, offset 20 with pagesize 20 gives the second page of 20.
	 */
	public List<MessageEntity> loadMessageList(SessionEntity sessionEntity, int offset, int pagesize) {
		List<MessageEntity> messageList = daoSession().getMessageEntityDao()
				.queryBuilder()
				.where(MessageEntityDao.Properties.SessionIdAsFKOnMessage.eq(sessionEntity
						.getId())).offset(offset).limit(pagesize).list();
		return messageList;
	}

	public List<MessageEntity> loadMessagesForMedicalCase(MedicalcaseEntity medicalcase) {
		List<MessageEntity> messageList = daoSession().getMessageEntityDao()
				.queryBuilder()
				.where(MessageEntityDao.Properties.MedicalcaseId.eq(medicalcase
						.getMedicalcaseId())).list();
		return messageList;
	}

	/**
	 * Finds or creates the session for groupId, stores the name, case id, group id and type on it,
	 * then sends a "groupa" command from the current user. Its toid lists each comma-separated
	 * user id; for example "a,b" becomes ["a","b"]. It needs a signed-in account, and it passes up
	 * JSONException from building the payload.
	 */
	public void createAndSendCommondOfCreateGroupChatOnRabbit(String userids, int type, String medicalcaseId, String name, String groupId)
			throws JSONException {
		// 创建一个新会话
		SessionEntity session = createOrUpdateSessionByGroupId(groupId);
		session.setGroupname(name);
		session.setMedicalcaseId(medicalcaseId);
		session.setGroupIdOnRabbit(groupId);
		session.setType(type);
		daoSession().getSessionEntityDao().update(session);

		// 发出创建聊天组的指令
		String userId = BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId();
		String[] useridsArray = userids.split(",");
		JSONArray useridsList = new JSONArray();
		for (int i = 0; i < useridsArray.length; i++) {
			useridsList.put(useridsArray[i]);
		}
		JSONObject dataObject = new JSONObject();
		dataObject.put("cmd", "groupa");
		dataObject.put("toid", useridsList);

		dataObject.put("topicid", medicalcaseId);

		JSONObject messageObject = new JSONObject();
		messageObject.put("groupid", groupId);
		messageObject.put("groupname", name);
		if (type == CHAT_SESSION_TYPE_GROUP_FOR_MEICALCASE) {
			messageObject.put("type", "temp");
		} else if (type == CHAT_SESSION_TYPE_GROUP_FOR_TEAM) {
			messageObject.put("type", "group");
		} else {
			assert false;
		}
		dataObject.put("message", messageObject);
		String createGroupMessageString = dataObject.toString();
		Log.d(tag, "createGroupMessageString" + createGroupMessageString);
		chatServiceHandler.getPushService().sendMessage(userId, createGroupMessageString);
	}

	/**
	 * Builds the "invited to consultation" system line as HTML with blue names. It goes out as a
	 * text message, so wrapTeamMessageToString sends it as "content".
	 */
	public void createAndSendSystemMessageOfCreateConsulation(String groupId, String usernames, final OnMessageSentListener onMessageSentListener) {
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setSendDate(new Date());
		messageEntity.setType(MESSAGE_TYPE_CODE_TEXT);
		// The session is found or created by group id so wrapTeamMessageToString can read its
		// group id for the groupid and toid fields.
		messageEntity.setBelongToSession(createOrUpdateSessionByGroupId(groupId));
		StringBuilder sb = new StringBuilder();
		sb.append("<font color=blue>");
		sb.append(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getName());
		sb.append("</font>");
		sb.append("邀请了");
		for (String doctor : usernames.split(",")) {
			sb.append("<font color=blue>");
			sb.append(doctor);
			sb.append("</font>");
			sb.append("、");
		}
		// The builder always holds the inviter text here, so this drops the 、 after the final
		// name. For example "A,B" ends as A、B followed by 参加会诊.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("参加会诊");
		messageEntity.setContent(sb.toString());
		messageEntity.setSender(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser());
		sendTeamMessage(messageEntity, onMessageSentListener);
	}

	/**
	 * Sends a "pmsg" payload built by wrapMessageToString. A JSONException is only printed, and
	 * the caller gets no outcome.
	 */
	public void sendMessage(MessageEntity message) {
		try {
			chatServiceHandler
					.getPushService()
					.sendMessage(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(),
							wrapMessageToString(message));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the outcome through the listener, which must be non-null. It reports true when the
	 * push service returns true. It reports false, with a long toast, on a false result or on any
	 * exception, including one raised when the push service is not bound yet.
	 */
	public void sendTeamMessage(MessageEntity message, final OnMessageSentListener onMessageSentListener) {
		try {
			Boolean isSendSuccessful = chatServiceHandler
					.getPushService()
					.sendMessage(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId(),
							wrapTeamMessageToString(message));
			if (isSendSuccessful) {
				onMessageSentListener.onMessageSent(true);
			} else {
				onMessageSentListener.onMessageSent(false);
				Toast.makeText(ContextUtil.getInstance(), "发送消息失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			onMessageSentListener.onMessageSent(false);
			Toast.makeText(ContextUtil.getInstance(), "发送消息时发生错误", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first stored session whose GroupIdOnRabbit equals groupId, or inserts a new one
	 * holding only that id. Callers that set more fields must update it themselves, as
	 * createAndSendCommondOfCreateGroupChatOnRabbit does.
	 */
	public SessionEntity createOrUpdateSessionByGroupId(String groupId) {
		List<SessionEntity> sessions = daoSession().getSessionEntityDao().queryBuilder()
				.where(SessionEntityDao.Properties.GroupIdOnRabbit.eq(groupId)).list();
		SessionEntity entity = null;
		if (sessions.size() > 0) {
			entity = sessions.get(0);
		} else {
			entity = new SessionEntity();
			entity.setGroupIdOnRabbit(groupId);
			daoSession().getSessionEntityDao().insert(entity);
		}
		return entity;
	}

	/**
	 * Returns the first session with this case id, or null when there is none.
	 */
	public SessionEntity findFirstSessionByMedicalcaseId(String medicalcaseId) {
		List<SessionEntity> sessions = daoSession().getSessionEntityDao().queryBuilder()
				.where(SessionEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).list();
		return sessions.size() > 0 ? sessions.get(0) : null;
	}

	/**
	 * Stores the group type, case id, derived name, user ids and names on the handler, then asks
	 * YaltaRestClient to create the group with the same values.
	 */
	public void createChatGroupForMeicalcase(String userids, String usernames, MedicalcaseEntity medicalcaseEntity,
			Context sender, CreateGroupHanlder hanlder) {
		String meidcalcaseId = medicalcaseEntity.getMedicalcaseId();
		// For example, case id 42 gives the name "42号会诊".
		String name = medicalcaseEntity.getMedicalcaseId() + "号会诊";
		hanlder.setType(CHAT_SESSION_TYPE_GROUP_FOR_MEICALCASE);
		hanlder.setMeidcalcaseId(meidcalcaseId);
		hanlder.setName(name);
		hanlder.setUserids(userids);
		hanlder.setUsernames(usernames);
		YaltaRestClient.getInstance().createChatGroup(hanlder, sender, name, userids, CHAT_SESSION_TYPE_GROUP_FOR_MEICALCASE,
				meidcalcaseId);
	}

	/**
	 * Builds {"message":{"content","type"},"cmd":"pmsg","toid":"test"}, with type as the numeric
	 * code.
	 */
	public String wrapMessageToString(MessageEntity message) throws JSONException {
		JSONObject messageBodyObject = new JSONObject();
		messageBodyObject.put("content", message.getContent());
		messageBodyObject.put("type", message.getType());
		JSONObject messageWrapperObject = new JSONObject();
		messageWrapperObject.put("message", messageBodyObject);
		messageWrapperObject.put("cmd", "pmsg");
		messageWrapperObject.put("toid", "test");
		return messageWrapperObject.toString();
	}

	/**
	 * Builds a "gmsg" payload whose toid and message groupid are both the session's group id. The
	 * message must have a session and a send date, or this throws NullPointerException.
	 */
	public String wrapTeamMessageToString(MessageEntity message) throws JSONException {
		JSONObject messageBodyObject = new JSONObject();

		// For a code with no wire string, convertMessageTypeCodeToString returns null, and
		// JSONObject.put with a null value leaves msgType out.
		messageBodyObject.put("msgType", convertMessageTypeCodeToString(message.getType()));

		// Voice sends time and src, a picture sends src, and text sends content. Code 4 (system
		// hint) sends no body field.
		if (message.getType() == MESSAGE_TYPE_CODE_RECORD) {
			messageBodyObject.put("time", message.getVoiceSeconds() + "");
			messageBodyObject.put("src", message.getContent());
		} else if (message.getType() == MESSAGE_TYPE_CODE_PICTURE) {
			messageBodyObject.put("src", message.getContent());
		} else if (message.getType() == MESSAGE_TYPE_CODE_TEXT) {
			messageBodyObject.put("content", message.getContent());
		}

		Timestamp timestamp = new Timestamp(message.getSendDate().getTime());
		// A java.sql.Timestamp is not a JSON type, so it is written as its string form (yyyy-mm-dd
		// hh:mm:ss.f...) rather than as a number.
		messageBodyObject.put("datetime", timestamp);
		messageBodyObject.put("groupid", message.getBelongToSession().getGroupIdOnRabbit());
		messageBodyObject.put("guid", message.getUuid());

		JSONObject messageWrapperObject = new JSONObject();
		messageWrapperObject.put("message", messageBodyObject);
		messageWrapperObject.put("cmd", "gmsg");
		Log.i(tag, "message.getBelongToSession()=" + message.getBelongToSession().getGroupIdOnRabbit());
		messageWrapperObject.put("toid", message.getBelongToSession().getGroupIdOnRabbit());
		Log.i(tag, "messageWrapperObject.toString()=" + messageWrapperObject.toString());
		return messageWrapperObject.toString();
	}

	public ChatServiceHandler getChatServiceHandler() {
		return chatServiceHandler;
	}

	public void setChatServiceHandler(ChatServiceHandler chatServiceHandler) {
		this.chatServiceHandler = chatServiceHandler;
	}

	/**
	 * Returns null for any code without a wire string, including 4.
	 */
	public String convertMessageTypeCodeToString(int messageTypeCode) {
		String messageTypeString = null;
		switch (messageTypeCode) {
		case MESSAGE_TYPE_CODE_TEXT:
			messageTypeString = MESSAGE_TYPE_STRING_TEXT;
			break;
		case MESSAGE_TYPE_CODE_PICTURE:
			messageTypeString = MESSAGE_TYPE_STRING_PICTURE;
			break;
		case MESSAGE_TYPE_CODE_RECORD:
			messageTypeString = MESSAGE_TYPE_STRING_VOICE;
			break;
		default:
			break;
		}

		return messageTypeString;
	}

	/**
	 * Maps a wire string back to code 1, 2 or 3, and any other string to 0. A null argument throws
	 * NullPointerException.
	 */
	public int convertMessageTypeStringToCode(String messageTypeString) {
		return messageTypeString.equals(MESSAGE_TYPE_STRING_TEXT) ? MESSAGE_TYPE_CODE_TEXT
				: messageTypeString.equals(MESSAGE_TYPE_STRING_PICTURE) ? MESSAGE_TYPE_CODE_PICTURE
						: messageTypeString.equals(MESSAGE_TYPE_STRING_VOICE) ? MESSAGE_TYPE_CODE_RECORD : 0;
	}

	/**
	 * For example, a sender named Sam with a picture gives "Sam:[图片]". Without a sender or sender
	 * name, only the description is returned.
	 */
	public String getHintStringForMessage(MessageEntity messageEntity) {
		StringBuilder sb = new StringBuilder();
		if (messageEntity.getSender() != null && messageEntity.getSender().getName() != null) {
			sb.append(messageEntity.getSender().getName());
			sb.append(":");
		}
		sb.append(getDescriptionForMessage(messageEntity));
		return sb.toString();
	}

	/**
	 * Text shows its content, and voice and picture show fixed labels. Every other type, including
	 * 4, shows 新消息. A null type throws NullPointerException when the switch unboxes it.
	 */
	public String getDescriptionForMessage(MessageEntity messageEntity) {
		String description = null;
		switch (messageEntity.getType()) {
		case MESSAGE_TYPE_CODE_TEXT:
			description = messageEntity.getContent();
			break;
		case MESSAGE_TYPE_CODE_RECORD:
			description = "[语音]";
			break;
		case MESSAGE_TYPE_CODE_PICTURE:
			description = "[图片]";
			break;
		default:
			description = "新消息";
			break;
		}

		return description;
	}	

	public void UpDiagnose(Context sender, String userId, String medicalcaseId, String doctorList,
			BaseHttpResponseHandler handler) {

		YaltaRestClient.getInstance().upDiagnose(sender, userId, medicalcaseId, doctorList,handler);
	}

	public void upLoadChatImage(Context sender, String path,BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().upLoadChatImage(sender, path, handler);
		
	}
	public void upLoadChatRecord(Context sender, String path,BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().upLoadChatRecord(sender, path, handler);
		
	}

	/**
	 * Stores the group id on the handler before the request so its onGotData can attach each
	 * parsed message to that group's session. The time and count are passed to YaltaRestClient
	 * unchanged.
	 */
	public void getChatSessionHistory(Context sender,String groupId,long currentTimeMillis, int querycount,ChatHistoryHandler handler) {
		handler.setGroudId(groupId);
		YaltaRestClient.getInstance().getChatSessionHistory(sender,groupId, currentTimeMillis, querycount, handler);
		
	}
	/**
	 * Passes 0 as the time and accepts any handler, so no group id is set on it here.
	 */
	public void getChatSessionHistoryWithourTime(Context sender,String groupId,int querycount,BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().getChatSessionHistory(sender,groupId, 0, querycount, handler);
		
	}
}

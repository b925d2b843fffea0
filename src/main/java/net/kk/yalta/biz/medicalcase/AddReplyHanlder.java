/*
 * Turns the add-reply response into a MessageEntity. The id, the type and a timestamp in seconds
 * become its fields, and the content object is read as audio, image or text according to the type.
 * The message is then passed to onReplyContentAdded.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.Date;

import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复(ask.addreply)已被服务端收下: 把服务端记下的回复交给 onReplyContentAdded.
 * 同一个实例用于每一次发送, 所以这里不保存某一条消息.
 */
public abstract class AddReplyHanlder extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		MessageEntity message = new MessageEntity();
		message.setMedicalcaseId(data.optString("id"));
		// 3 = audio 2 = image others = text
		message.setType(data.optInt("type"));
		// The server's timestamp is in seconds, and Date takes milliseconds: 1500000000 becomes
		// 1500000000000.
		message.setSendDate(new Date(data.optLong("timestamp") * 1000));
		JSONObject content = data.optJSONObject("content");
		// Without a content object, the message keeps only its id, type and time.
		if (content != null) {
			if (message.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {
				message.setVoiceSeconds(content.optInt("time"));
				message.setRecordFileServerUrl(content.optString("src"));
			} else if (message.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
				message.setImageFileServerUrl(content.optString("src"));
			} else {
				message.setContent(content.optString("text"));
			}
		}
		onReplyContentAdded(message);
	}

	public abstract void onReplyContentAdded(MessageEntity message);
}

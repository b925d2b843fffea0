/*
 * Turns a server response of past chat messages into stored MessageEntity rows tied to the session
 * of the group id set beforehand, then hands the batch to a subclass. Each JSON item becomes a
 * message whose fields depend on its input type. It is inserted, linked to its session and
 * updated, and it gets its sender's avatar copied from the doctor team. A missing or empty list
 * calls hasGetAll instead of getHistoryMessage. setGroudId must run before the response arrives,
 * and ChatModule.getChatSessionHistory does this.
 */
package net.kk.yalta.biz.chat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.SessionEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatHistoryHandler extends BaseHttpResponseHandler {
	/**
	 * Group id whose session every parsed message is attached to; it stays null until setGroudId
	 * runs.
	 */
	private String groupId;

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		JSONArray jar_list=data.optJSONArray("list");
		List<MessageEntity> list= new ArrayList<MessageEntity>();
		if(jar_list!=null&&jar_list.length()>0){
			for (int i=0;i<jar_list.length();i++){
				MessageEntity messageEntity=new MessageEntity();
				JSONObject model=jar_list.optJSONObject(i);
				messageEntity.setSender(BizLayer.getInstance().getUserModule().createOrUpdateUser(model.optString("userid")));
				messageEntity.setType(model.optInt("inputtype"));
				// Type 1 reads the text and type 2 reads an image src. Every other type, including
				// 4, is read as voice with src and time.
				if(messageEntity.getType().intValue()==ChatModule.MESSAGE_TYPE_CODE_TEXT){
					messageEntity.setContent(model.optJSONObject("inputcontent").optString("text"));
				}else if(messageEntity.getType().intValue()==ChatModule.MESSAGE_TYPE_CODE_PICTURE){
					messageEntity.setImageFileServerUrl(model.optJSONObject("inputcontent").optString("src"));
				}else{
					messageEntity.setRecordFileServerUrl(model.optJSONObject("inputcontent").optString("src"));
					messageEntity.setVoiceSeconds(model.optJSONObject("inputcontent").optInt("time"));
				}
				messageEntity.setUuid(model.optString("guid"));
				// The timestamp arrives in seconds and is scaled to milliseconds for Date; for
				// example 5 becomes 5000 ms.
				messageEntity.setSendDate(new Date(model.optLong("timestamp")*1000));
				// The row is inserted before the session is looked up and linked, and the update
				// below saves that link.
				DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(messageEntity);
				
				SessionEntity session=BizLayer.getInstance().getChatModule().createOrUpdateSessionByGroupId(groupId);
				messageEntity.setBelongToSession(session);
				DBLayer.getInstance().getDaoSession().getMessageEntityDao().update(messageEntity);
				getAvatra(messageEntity.getSender());
				list.add(messageEntity);
			}
			getHistoryMessage(list);
		}else{
			hasGetAll();
		}
		
	}
	/**
	 * Copies the avatar of the team doctor with the same user id onto the sender and stops at the
	 * first match. A sender who is not in the team, or a team list that is null, leaves the avatar
	 * as it was.
	 */
	private void getAvatra(UserEntity sender) {
		List<UserEntity> doctor_list=ContextUtil.getInstance().getDoctorTeam();
		if(doctor_list!=null){
			for(int i=0;i<doctor_list.size();i++){
				if(doctor_list.get(i).getUserId().equals(sender.getUserId())){
					sender.setAvatar(doctor_list.get(i).getAvatar());
					return;
				}
			}
		}
	}
	public String getGroudId() {
		return groupId;
	}
	public void setGroudId(String groudId) {
		this.groupId = groudId;
	}
	public abstract void getHistoryMessage(List<MessageEntity> list);
	public abstract void hasGetAll();

}

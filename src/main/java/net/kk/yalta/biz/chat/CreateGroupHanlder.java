/*
 * Handles the group-create response. The caller fills in the type, case id, name, user ids and
 * names through the setters before the response arrives. onGotData then uses them, with the
 * returned groupid, to create the chat locally and post the system message, and finally calls
 * OnCreateGroupOK.
 */
package net.kk.yalta.biz.chat;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端建好聊天组(group.create)后: 建立本地会话并发出建组指令, 发出"邀请参加会诊"的系统消息,
 * 再把组 id 交给 OnCreateGroupOK.
 */
public abstract class CreateGroupHanlder extends BaseHttpResponseHandler {

	private int type;
	private String meidcalcaseId;
	private String name;
	private String userids;
	private String usernames;

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		String groupId = data.optString("groupid");
		ChatModule chatModule = BizLayer.getInstance().getChatModule();
		chatModule.createAndSendCommondOfCreateGroupChatOnRabbit(userids, type, meidcalcaseId, name, groupId);
		// The send result is ignored, and OnCreateGroupOK runs at once without waiting for the
		// message to go out.
		chatModule.createAndSendSystemMessageOfCreateConsulation(groupId, usernames, new OnMessageSentListener() {
			@Override
			public void onMessageSent(boolean sendSuccessFlag) {
			}
		});
		OnCreateGroupOK(groupId);
	}

	public abstract void OnCreateGroupOK(String groupId);

	public void setType(int type) {
		this.type = type;
	}

	public void setMeidcalcaseId(String meidcalcaseId) {
		this.meidcalcaseId = meidcalcaseId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

	public void setUsernames(String usernames) {
		this.usernames = usernames;
	}
}

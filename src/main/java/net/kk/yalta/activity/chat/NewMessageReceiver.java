/*
 * Reacts to a new-message broadcast only while no group chat is open. It loads the message row
 * whose id is in the intent's messageId extra and compares the sender's user id with the signed-in
 * user's id. Any exception raised anywhere along that chain is caught and printed.
 */
package net.kk.yalta.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.MessageEntity;

public class NewMessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 当前没有正在聊天的群组时
        if ("".equals(ContextUtil.getInstance().AppGroupIdNowChatting))
        {
            // If the extra is absent, getLongExtra returns the default 0, and that id is passed to
            // loadByRowId.
            Long messageId = intent.getLongExtra("messageId", 0);
            MessageEntity msg = DBLayer.getInstance()
                    .getDaoSession()
                    .getMessageEntityDao()
                    .loadByRowId(messageId);
            {
                // The catch covers every call in the chain, so a missing row, sender, account or
                // user only prints a stack trace.
                try
                {
                    msg
                            .getSender()
                            .getUserId()
                            .equals(BizLayer.getInstance()
                                    .getUserModule()
                                    .getCurrentAccount().getUser().getUserId());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }
}

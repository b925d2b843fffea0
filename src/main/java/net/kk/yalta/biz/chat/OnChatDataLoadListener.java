/*
 * Callback that receives a loaded page of chat data as strings, plus whether more remains.
 */
package net.kk.yalta.biz.chat;

import java.util.List;

public interface OnChatDataLoadListener {
	public void onDataLoaded(List<String> messageList, boolean hasMore);
}

/*
 * Callback that hands over one received message string.
 */
package net.kk.yalta.service;

/**
 * 推送服务收到一条消息(JSON 字符串)时回调.
 */
public interface OnReceiveMessageListener
{
	public void onReceiveMessage(String messageString);
}

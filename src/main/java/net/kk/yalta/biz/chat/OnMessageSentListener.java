/*
 * Callback that reports through one boolean whether sending a message succeeded.
 */
package net.kk.yalta.biz.chat;

public interface OnMessageSentListener {
    void onMessageSent(boolean sendSuccessFlag);
}

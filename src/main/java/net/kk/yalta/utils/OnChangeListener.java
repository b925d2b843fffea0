/*
 * Callback that reports a change at a position, with or without a message.
 */
package net.kk.yalta.utils;

public interface OnChangeListener {


	/**
	 * 封装接口，将数据传出给外部Activity
	 * @param message
	 */
	void updateContent(String message, int pos);
	void updateContent(int pos);
}

/*
 * Carries an action name, a message text and an integer code.
 */
package net.kk.yalta.bean;

public class AddReplyBean {
	public String action;
	public String msg;
	public int code;

}

/*
 * Reply holder with a status code, message, server time and action, and no payload.
 */
package net.kk.yalta.bean;

public class OrederAskForSubmitBean {
	public int code;
	public String msg;
	public long servertime;
	public String action;
}

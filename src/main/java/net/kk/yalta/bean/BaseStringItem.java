package net.kk.yalta.bean;

/**
 * Repeats BaseItem's three fields without extending it and adds a string data.
 */
public class BaseStringItem {
	public String action;
	public int code;
	public String msg;
	public String data;
}

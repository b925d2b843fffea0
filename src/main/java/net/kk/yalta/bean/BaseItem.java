package net.kk.yalta.bean;

/**
 * The action, code and msg fields that subclasses such as BankBean inherit.
 */
public class BaseItem {
	public String action;
	public int code;
	public String msg;
}

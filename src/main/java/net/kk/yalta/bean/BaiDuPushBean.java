package net.kk.yalta.bean;

/**
 * Holds two string fields, id and type, with no other logic.
 */
public class BaiDuPushBean {
	public String id;
	public String type;
}

package net.kk.yalta.bean;

import java.util.List;

/**
 * Wraps an action name and code around a plain list of strings.
 */
public class AttentionBean {
	public String action;
	public int code;
	public List<String> data;
}

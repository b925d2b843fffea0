/*
 * Minimal reply holder with only a status code, a message and an action.
 */
package net.kk.yalta.bean;

public class SmallRedPointBean {
	 public int code;
     public String msg;
     public String action;
}

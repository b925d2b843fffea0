/*
 * Reply holder with action, code, message and a Data carrying one integer id.
 */
package net.kk.yalta.bean;

public class ResultBean {

	public String action;
	public int code;
	public class Data{
		public int id;
	}
	public Data data;
	public String msg;
}

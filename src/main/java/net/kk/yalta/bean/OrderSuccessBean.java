/*
 * Reply holder for an order record. Its Data has user, doctor and order fields plus a Statusdata
 * object, which holds success and finish flags and their two time strings.
 */
package net.kk.yalta.bean;

public class OrderSuccessBean {
	public int code;
	public Data data;
	public String msg;
	public long servertime;
	public String action;

	public class Data {
		public int age;
		public Statusdata statusdata;
		public String datetime;
		public int userid;
		public int sextype;
		public String username;
		public String doctorname;
		public String description;
		public String useravatar;
		public int id;
		public String orderno;
		public String hospitalname;
		public String deptname;
	}
	
	/**
	 * Statusdata is a sibling of Data rather than nested inside it, and Data.statusdata refers to
	 * it.
	 */
	public class Statusdata{
		public boolean issucceed;
		public boolean isfinished;
		public String submittime;
		public String finishtime;
	}
}

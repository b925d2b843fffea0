/*
 * Plain public-field holder for a reply. It carries a status code, a message, a server time, an
 * action and one Data record of user, doctor and order details.
 */
package net.kk.yalta.bean;

public class OrderAskForBean {
	public int code;
	public Data data;
	public String msg;
	public long servertime;
	public String action;
	
	public class Data{
		public int age;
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
}

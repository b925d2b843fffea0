package net.kk.yalta.bean;

/**
 * A doctor's name, title, hospital, department and department phone under the usual action, code
 * and msg.
 */
public class DocterInfoBean {
	public String action;
	public int  code;
	public String msg;
	public Data data;
	public class Data{
		public String truename;
		public String title;
		public String hospitalname;
		public String deptname;
		public String deptphone;
	}
}

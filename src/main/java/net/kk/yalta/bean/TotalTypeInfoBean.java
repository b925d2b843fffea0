/*
 * Reply holder whose Data pairs a TypeInfoBean list with iscontinue, which is stored here as a
 * String.
 */
package net.kk.yalta.bean;

import java.util.List;

public class TotalTypeInfoBean {
	public String action;
	public int code;
	public Data data;
	public String msg;
	
	public class Data{
		public String iscontinue;
		public List<TypeInfoBean> list;
	}
}

/*
 * Groups allergy entries: each Data has a type, a count and its own ChildBean list, next to the
 * response tokens.
 */
package net.kk.yalta.bean;

import java.util.List;

public class AllergyBean {
	public String accesstoken;
	public String action;
	public int code;
	public String msg;
	public String refreshtoken;

	public List<Data> data;

	public class Data {
		public int type;
		public int count;
		public List<ChildBean> list;
	}

	/**
	 * Carries both id and allergyid as separate integers.
	 */
	public class ChildBean {
		public String allergyname;
		public String allergyremarks;
		public int id;
		public int allergyid;
	}
}

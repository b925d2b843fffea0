package net.kk.yalta.bean;

import java.util.List;

/**
 * Extends BaseItem with tokens and grouped drug entries; each Data has a type, a count and
 * ChildBean records.
 */
public class DrugBean extends BaseItem {

	public String accesstoken;
	public String refreshtoken;

	public List<Data> data;

	public class Data {
		public int type;
		public int count;
		public List<ChildBean> list;
	}

	public class ChildBean {
		public String drugname;
		public String drugremarks;
		public int id;
		public int drugid;
	}
}

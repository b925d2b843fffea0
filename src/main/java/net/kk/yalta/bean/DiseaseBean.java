/*
 * Extends BaseItem with tokens and grouped disease entries; each Data has a type, a count and
 * ChildBean records.
 */
package net.kk.yalta.bean;

import java.util.List;

public class DiseaseBean extends BaseItem {
	public String accesstoken;
	public String refreshtoken;

	public List<Data> data;

	public class Data {
		public int type;
		public int count;
		public List<ChildBean> list;
	}

	public class ChildBean {
		public int age;
		public String diseasename;
		public String diseaseremarks;
		public int id;
		/**
		 * A string here, while age and both ids are integers.
		 */
		public String familymembertype;
		public int diseaseid;
	}
}

package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * 咨询过我的患者 (ask.getuserlist): one row per patient, count of all rows.
 */
public class AdvisoryBean extends BaseItem {
	public Data data;

	public class Data {
		public int count;
		public ArrayList<ItemList> list;
	}

	public class ItemList {
		public String nickname;
		public int userid;
		public int unread;
		public int status;
		public String imageurl;
		public long time;
		public int inputtype;
		public String statustext;
	}
}

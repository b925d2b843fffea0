/*
 * A paged list: Data carries the current, total and iscontinue values with the ChronicdiseaseItem
 * entries, each of a given type and typename.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ChronicdiseaseBean extends BaseItem {
	public Data data;
	public class Data{
		public int current;
		public ArrayList<ChronicdiseaseItem> list;
		public int total;
		public boolean iscontinue;
	}
	public class ChronicdiseaseItem{
		public int id;
		public int userid;
		public String username;
		public int type;
		public String typename;
		public String time;
		public String description;
	}
}

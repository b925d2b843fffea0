/*
 * Holds the department list response: data wraps a list of items, each with an id and a name.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * 科室列表 (ask.getdeptlist).
 */
public class DepartmentBean extends BaseItem {
	public Data data;

	public class Data {
		public ArrayList<DepartmentItem> list;
	}

	public class DepartmentItem {
		public int id;
		public String name;
	}
}

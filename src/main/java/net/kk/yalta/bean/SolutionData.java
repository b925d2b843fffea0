/*
 * Extends BaseItem with a Data page of a count, a continuation flag and a list of Solution
 * entries. Each Solution holds two blocks of the same PraiseData shape, thankdata and praisedata.
 * Each block has a count and a list of Praise items, each an id and an image URL.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class SolutionData extends BaseItem {

	public Data data;

	public class Data {
		public int count;
		public boolean iscontinue;
		public ArrayList<Solution> list;

		public class Solution {
			public long id;
			public String imageurl;
			public String deptname;
			public String description;
			public String addremark;
			public int doctorid;
			public String name;
			public PraiseData thankdata;
			public PraiseData praisedata;

			public class PraiseData {
				public int count;
				public ArrayList<Praise> list;

				public class Praise {
					public int id;
					public String imageurl;
				}
			}
		}
	}
}

/*
 * Splits cases into two AskData groups of the same shape, myaskdata and otheraskdata. Each group
 * has a long count and a list of Case records.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class CaseLibrary extends BaseItem {
	public Data data;
	public class Data{
		public AskData myaskdata;
		public AskData otheraskdata;
		public class AskData{
			public long count;
			
			public ArrayList<Case> list;
			public class Case{
				public long id;
				public long doctorid;
				public String name;
				public String addremark;
				public String description;
				public String imageurl;
				public PraiseData thankdata;
				public PraiseData praisedata;
				/**
				 * One shape serves both thankdata and praisedata: an int count plus Praise entries
				 * that each carry an id and an imageurl.
				 */
				public class PraiseData{
					public int count;
					public ArrayList<Praise> list;
				}
				public class Praise{
					public int id;
					public String imageurl;
				}
			}
		}
		
	}
}

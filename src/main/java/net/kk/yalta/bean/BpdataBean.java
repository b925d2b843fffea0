/*
 * Wraps a paged list of readings together with the owner's profile. Data holds a Userdata record
 * and a List record, and List carries the BpdataItem entries with the current, total and
 * iscontinue paging values.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class BpdataBean {
	public Data data;
	public String msg;
	public int code;
	public class Data{
		public Userdata userdata;
		/**
		 * List here is the nested BpdataBean.List class, not java.util.List, because only
		 * ArrayList is imported.
		 */
		public List list;
	}
	public class List{
		public ArrayList<BpdataItem> data;
		public int current;
		public int total;
		public boolean iscontinue;
	}
	public class Userdata{
		public String name;
		public String avator;
		public int sex;
		public int age;
		public String province;
		public String city;
	}
	public class BpdataItem{
		public long id;
		public String date;
		public String time;
		public boolean isreplied;
		public ArrayList<String> filelist;
		public String remark;
		public String description;
		/**
		 * 用药情况
		 */
		public boolean medicine;
		/**
		 * 不适症状
		 */
		public boolean uncomfortable;
		/**
		 * 就诊情况
		 */
		public String examination;
		/**
		 * Blood pressure and heart rate are kept as strings, so callers must parse them before
		 * comparing numbers.
		 */
		public String bp;
		public String hr;
		public boolean ischecked;
	}
}

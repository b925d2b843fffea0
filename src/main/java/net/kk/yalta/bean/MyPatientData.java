package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * A paged patient list: Data carries the current, total and iscontinue values with Patient
 * entries, each holding location names and a separate itemid.
 */
public class MyPatientData extends BaseItem {
	public Data data;
	public class Data{
		public int current;
		public int total;
		public boolean iscontinue;
		public ArrayList<Patient>list;
	}
	public class Patient{
		public long id;
		public long itemid;
		public String name;
		public String img;
		public int sex;
		public int age;
		public String areaname;
		public String cityname;
		public String provincename;
	}
}

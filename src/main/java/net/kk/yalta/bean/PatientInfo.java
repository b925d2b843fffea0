/*
 * Extends BaseItem with a Data object of five lists. All five use the same Patient element type,
 * and each entry has an age, name, id, fmname and a long time.
 */
package net.kk.yalta.bean;

import java.util.List;

public class PatientInfo extends BaseItem {
	public Data data;
	
	public class Data{
		public List<Patient> diseaselist;
		public List<Patient> druglist;
		public List<Patient> allergylist;
		public List<Patient> fmdiseaselist;
		public List<Patient> treatlist;
	}
	
	public class Patient{
		public int age;
		public String name;
		public int id;
		public String fmname;
		public long time;
	}
}

/*
 * Describes one doctor's full profile in a single Data record. It holds identity and practice
 * fields, hospital history as HospitalList and EverHospitalDeptlist, plus patient reviews, doctor
 * reviews and links. Those three lists use the outer PatientAssessItem, DoctorAssessItem and
 * Linked classes, so they are named MyDoctorDetailData.X, while the hospital classes are nested
 * inside Data.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class MyDoctorDetailData extends BaseItem {
	public Data data;
	public class Data{
		public int teamid;
		public String name;
		public String avator;
		public int sex;
		public long birthday;
		public int age;
		public String province;
		public String city;
		public long doctortime;
		public long clinicaltime;
		public String dept;
		/**
		 * A float here, whereas DoctorDetailBean and MyQrCodeBean keep score as an int.
		 */
		public float score;
		public boolean online;
		public String hospital;
		public String levelname;
		public ArrayList<HospitalList> hospitallist;
		/**
		 * Plain strings here, unlike hospitallist, whose elements are structured HospitalList
		 * records.
		 */
		public ArrayList<String> otherhospitallist;
		public ArrayList<EverHospitalDeptlist> everhospitaldeptlist;
		public String certificatecode;
		public int praisecount;
		public String introducetext;
		public ArrayList<String> speciallist;
		public ArrayList<String> educationlist;
		public ArrayList<String> baseinfolist;
		public boolean isfavorite;
		/**
		 * The counts are separate from their lists, so a count need not match the list size.
		 */
		public int useradvicecount;
		public ArrayList<PatientAssessItem> useradvicelist;
		public int usefulcount;
		public int solvedcount;
		public ArrayList<DoctorAssessItem> doctoradvicelist;
		public ArrayList<Linked> linklist;
		
		public class HospitalList{
			/**
			 * Spelled hospitalName with a capital N, while EverHospitalDeptlist uses hospitalname.
			 */
			public String hospitalName;
			public String deptname;
		}
		public class EverHospitalDeptlist{
			public String hospitalname;
			public String deptname;
			public long starttime;
			public long endtime;
		}
	}
	public class PatientAssessItem{
		public String name;
		public String text;
		public String date;
	}
	public class Linked{
		public String name;
		public String url;
	}
	public class DoctorAssessItem{
		public String name;
		public String avator;
		public String level;
		public String text;
	}
}

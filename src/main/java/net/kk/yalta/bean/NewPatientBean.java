package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * A paged list of new patient entries with iscontinue and total; each entry carries ids, profile
 * fields and int status and mode codes.
 */
public class NewPatientBean extends BaseItem {
	public Data data;

	public class Data {
		public boolean iscontinue;
		public int total;
		public ArrayList<NewPatient> list;
	}

	public class NewPatient {
		public long id;
		public int userid;
		public int sextype;
		public String imgurl;
		public String nickname;
		public int age;
		public String address;
		public String message;
		public int status;
		public int mode;
	}
}

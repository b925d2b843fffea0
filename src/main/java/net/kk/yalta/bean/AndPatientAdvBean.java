package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * 与一个患者的咨询 (ask.getasklist): the patient's cases, count of all of them. fmnickname is ""
 * when the patient asked for himself.
 */
public class AndPatientAdvBean extends BaseItem {
	public long servertime;
	public Data data;

	public class Data {
		public int count;
		public ArrayList<AdvPatientList> list;
	}

	public class AdvPatientList {
		public int caseid;
		public String imageurl;
		public String deptname;
		public String description;
		public long time;
		public int status;
		public String nickname;
		public String fmnickname;
		public int fmid;
		public int unread;
		public boolean isreported;
		public boolean isreasked;
	}
}

package net.kk.yalta.bean;

/**
 * Inside this class, Doctor means the nested class below, not net.kk.yalta.bean.Doctor; Doctor and
 * Health have identical fields.
 */
public class InviteBean  extends BaseItem{
	public Data data;
	public long servertime;
	public class Data{
		public Doctor kkdoctor;
		public Health kkhealth;
	}
	public class Doctor{
		public long count;
		public String description;
		public String href;
		public String imgurl;
		public String title;
	}
	public class Health{
		public long count;
		public String description;
		public String href;
		public String imgurl;
		public String title;
	}
}

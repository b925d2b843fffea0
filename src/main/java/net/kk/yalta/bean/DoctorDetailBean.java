/*
 * Describes one doctor's profile, with its hospital lists nested as inner classes. The outer and
 * nested types implement Serializable. BaseItem does not, so Java serialization skips action, code
 * and msg and restores them through BaseItem's no-arg constructor as null, 0 and null.
 */
package net.kk.yalta.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetailBean extends BaseItem implements Serializable{

	public DoctorDetail data;

	public class DoctorDetail implements Serializable{
		public String name;
		public String avator;
		public int sex;
		public String mobile;
		public String levelname;
		public String province;
		public String city;
		public String hospital;
		public String dept;
		/**
		 * birthday, clinicaltime and doctortime are longs with no unit shown, while age is a
		 * separate int, so nothing keeps them in step.
		 */
		public long birthday;
		public int age;
		public int score;
		public long clinicaltime;
		public long doctortime;
		public String introducetext;
		public String qrcode;
		public String certificatecode;
		/**
		 * The inner classes are non-static, so each serialized element also refers to its
		 * enclosing DoctorDetailBean.
		 */
		public ArrayList<Otherhospitallist> otherhospitallist;
		public ArrayList<Everhospitaldeptlist> everhospitaldeptlist;
		public int patientcount;
		public int status;
		public boolean isonline;
	}
	
	/**
	 * Same two fields as Everhospitaldeptlist, minus the start and end times.
	 */
	public class Otherhospitallist implements Serializable{
		public String hospitalname;
		public String deptname;
	}
	
	public class Everhospitaldeptlist implements Serializable{
		public String hospitalname;
		public String deptname;
		public long starttime;
		public long endtime;
	}
	
}

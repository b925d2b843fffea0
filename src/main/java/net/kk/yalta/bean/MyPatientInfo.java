package net.kk.yalta.bean;

import java.util.List;

/**
 * Data joins a PersonInfo profile with an OtherInfo whose nowlist holds NativeInfo entries. Each
 * entry has ids, a name, an age and a type code with its name.
 */
public class MyPatientInfo extends BaseItem {
	public Data data;
	public class Data{
		public PersonInfo userinfo;
		public OtherInfo genetichistory;
	}
	public class PersonInfo{
		public float bmi;
		public String career;
		public String diseases;
		public String name;
		public String nickname;
		public String imageurl;
		public int sex;
		public int age;
		public String address;
		public long birthday;
		/**
		 * height is a float but weight is a String, so the two need different parsing to compute
		 * anything.
		 */
		public float height;
		public String weight;
		
	}
	public class OtherInfo{
		public List<NativeInfo> nowlist;
	}
	public class NativeInfo{
		public int id;
		public int diseaseid;
		public String name;
		public int age;
		public int ftype;
		public String ftypename;
	}
}

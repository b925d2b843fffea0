package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * A list of doctor entries, each with a long id, name, image url, job title and department name.
 */
public class MyDoctorListBean extends BaseItem {
	public ArrayList<DoctorBean> data;

	public class DoctorBean {
		public long id;
		public String name;
		public String imageurl;
		public String jobtitle;
		public String deptname;
	}
}

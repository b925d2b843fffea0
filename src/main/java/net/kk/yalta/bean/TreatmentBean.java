/*
 * Extends BaseItem with access and refresh token strings and a list of ChildBean records. Each
 * record has an id, name, time, remarks and treatmentid.
 */
package net.kk.yalta.bean;

import java.util.List;

public class TreatmentBean extends BaseItem{
	public String accesstoken;
	public String refreshtoken;
	public List<ChildBean> data;
	
	public class ChildBean{
		public int id;
		public String name;
		public long time;
		public String remarks;
		public int treatmentid;
	}
}

/*
 * Extends BaseItem with a server time and a Data record of two fee strings and five integer
 * counts.
 */
package net.kk.yalta.bean;

public class PrivacyBean extends BaseItem{

	public Data data;
	public long servertime;
	
	public class Data{
		public String fee;
		public int invitecount;
		public String otherfee;
		public int patientcount;
		public int praisecount;
		public int solvedcount;
		public int usefulcount;
	}
}

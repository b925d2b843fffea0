/*
 * servertime sits on the outer bean, not in Data. Data groups the doctor and assistant identities
 * with a list of messages.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ChatHelpBean extends BaseItem {
	public Data data;
	public long servertime;


	public class Data{
		public Doctorinfo doctorinfo;
		public Assistantinfo assistantinfo;
		public ArrayList<List> list;
	}
	
	public class Doctorinfo{
		public int id;
		public String name;
		public String avatar;
	}
	public class Assistantinfo{
		public int id;
		public String name;
		public String avatar;
	}
	
	/**
	 * This nested List class, not java.util.List, is the element type of Data.list, and its
	 * inputcontent is a plain string.
	 */
	public class List{
		public long createtime;
		public int id;
		public int type;
		public int inputtype;
		public String inputcontent;
	}
}

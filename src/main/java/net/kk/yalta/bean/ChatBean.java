/*
 * Models one conversation. Data carries the status, two long timestamps, ids, the ChatItem list
 * and both participants' info. Each ChatItem wraps a DetailData with the sender's fields and an
 * Inputcontent of size, text and src.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ChatBean {
	
	public String action;
	public int code;
	public String msg;
	
	public Data data;
	public class Data{
		public int status;
		/**
		 * servertime and time are separate longs with no unit shown, so convert them the same way
		 * before comparing.
		 */
		public long servertime;
		
		public long time;
		/**
		 *医生是否已经回话
		 */
		public int isdoctorreplied;
		public int id;
		public int reaskid;
		public ArrayList<ChatItem> list;
		public Userinfo userinfo;
		public Doctorinfo doctorinfo;
	}
	
	public class ChatItem{
		public long time;
		public int id;
		public DetailData data;
		public int type;
		
	}
	public class DetailData{
		public long userid;
		public int usertype;
		public String avatar;
		public String name;
		public String title;
		/**
		 * Sex and age are strings here, while Userinfo keeps gender as an int.
		 */
		public String sextype;
		public String age;
		/**
		 * inputtype sits next to both a structured inputcontent and a plain content string; either
		 * can be set.
		 */
		public int inputtype;
		public Inputcontent inputcontent;
		public String content;
	}
	
	public class Inputcontent{
		public int size;
		public String text;
		public String src;
	}

	public class Userinfo{
		public long id;
		public int gender;
		public String avatar;
		public String name;
	}
	public class Doctorinfo{
		public String title;
		public int id;
		public String avatar;
		public String name;
	}
}

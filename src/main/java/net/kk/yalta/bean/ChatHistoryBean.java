/*
 * Data holds the chatlist. Each ChatHistoryItem carries its sender, a long timestamp and a
 * ChatContent of size, text and src.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ChatHistoryBean extends BaseItem {
	public Data data;
	public class Data{
		public ArrayList<ChatHistoryItem> chatlist;
	}
	public class ChatHistoryItem{
		/**
		 * Named timestamp here, where ChatBean uses time for the same role.
		 */
		public long timestamp;
		public long userid;
		public int id;
		public int usertype;
		public String name;
		public String avatar;
		public String imageurl;
		public ChatContent content;
		public int type;
	}
	public class ChatContent{
		public int size;
		public String text;
		public String src;
	}
}

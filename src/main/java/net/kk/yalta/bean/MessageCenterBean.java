package net.kk.yalta.bean;

import java.util.List;

/**
 * A paged list: Data carries the current, total and iscontinue values, and ItemData, nested inside
 * Data, describes each entry.
 */
public class MessageCenterBean {
	public Data data;

	public String msg;

	public int code;

	public long servertime;

	public class Data {

		public int current;

		public int total;

		public boolean iscontinue;

		public List<ItemData> list;

		public class ItemData {

			public int dataid;

			public String datetime;

			public int id;

			public int type;

			/**
			 * Three separate booleans, finished, replied and evaluated, each read on its own.
			 */
			public boolean isfinished;

			public String text;
			
			public boolean isreply;
			
			public boolean isevaluate;
			
			public long userid;
		}

	}

}

package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * 我关注的 (favorite.getindexlist): the doctors and the cases I follow, each with its count.
 */
public class MyCollectBean {
	private int code;
	private String msg;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public class Data {
		private CollectList doctorlist;
		private CollectList caselist;

		public CollectList getDoctorlist() {
			return doctorlist;
		}

		public CollectList getCaselist() {
			return caselist;
		}

		public class CollectList {
			private int count;
			private ArrayList<CollectData> list;

			public int getCount() {
				return count;
			}

			public ArrayList<CollectData> getList() {
				return list;
			}
		}

		/**
		 * A doctor (name, department) or a case (its doctor, the question).
		 */
		public class CollectData {
			private long id;
			private String name;
			private String imageurl;
			private String description;

			public long getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getImageurl() {
				return imageurl;
			}

			public String getDescription() {
				return description;
			}
		}
	}
}

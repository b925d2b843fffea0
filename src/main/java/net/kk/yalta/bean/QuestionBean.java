/*
 * Holds a reply with action, code, message and server time, plus a Data page that pairs two
 * integer counters with a list of EntryList items. EntryList keeps its fields public and also
 * offers a getter and setter for each. Callers can use either route, because the accessors only
 * read or assign. Its toString prints all nine fields in declaration order.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class QuestionBean {

	public String action;
	public int code;
	public Data data;
	public String msg;
	public long servertime;
	
	public class Data{
		public int total;
		public int current;
		public ArrayList<EntryList> list;
	}
	
	/**
	 * The setters add no checks, so a value written through a setter or straight to the field
	 * lands in the same place.
	 */
	public class EntryList {
		public String deptname;
		public String description;
		public String nickname;
		public String fmnickname;
		public int id;
		public String imageurl;
		public boolean isself;
		public long time;
		public long timespan;

		public String getDeptname() {
			return deptname;
		}

		public void setDeptname(String deptname) {
			this.deptname = deptname;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getFmnickname() {
			return fmnickname;
		}

		public void setFmnickname(String fmnickname) {
			this.fmnickname = fmnickname;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		/**
		 * This boolean getter gets an extra "is" prefix because the field it reads is already
		 * named isself.
		 */
		public boolean isIsself() {
			return isself;
		}

		public void setIsself(boolean isself) {
			this.isself = isself;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public long getTimespan() {
			return timespan;
		}

		public void setTimespan(long timespan) {
			this.timespan = timespan;
		}

		/**
		 * Builds a one-line dump such as "EntryList [deptname=..., ..., timespan=...]". Null
		 * strings print as "null" through string concatenation.
		 */
		@Override
		public String toString() {
			return "EntryList [deptname=" + deptname + ", description="
					+ description + ", nickname=" + nickname + ", fmnickname="
					+ fmnickname + ", id=" + id + ", imageurl=" + imageurl
					+ ", isself=" + isself + ", time=" + time + ", timespan="
					+ timespan + "]";
		}

	}
}

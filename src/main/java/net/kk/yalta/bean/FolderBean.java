/*
 * A serializable tree of folders. Data holds the FolderItem list and an iscontinue flag. Each
 * FolderItem carries its own metadata and a childlist of ChildFolder entries, and both levels
 * override toString for readable output. Every nested class implements Serializable, so the whole
 * tree can be written with Java serialization.
 */
package net.kk.yalta.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderBean implements Serializable{
	public String action;
	public int code;
	public String msg;
	public Data data;
	/**
	 * The inner classes are non-static, so each serialized instance also brings its enclosing
	 * FolderBean.
	 */
	public class Data implements Serializable{
		public ArrayList<FolderItem> list;
		public boolean iscontinue;
	}
	public class FolderItem implements Serializable{
		public String description;
		public int id;
		public String imageurl;
		public String name;
		public String nickname;
		public long time;
		public int fmid;
		public ArrayList<ChildFolder> childlist;
		@Override
		public String toString() {
			// fmid is left out, so two items that differ only in fmid print the same.
			return "FolderItem [description=" + description + ", id=" + id
					+ ", imageurl=" + imageurl + ", name=" + name
					+ ", nickname=" + nickname + ", time=" + time
					+ ", childlist=" + childlist + "]";
		}
	}
	public class ChildFolder implements Serializable{
		public int id;
		/**
		 * Tells file entries apart from folder entries within the same childlist.
		 */
		public boolean isfile;
		public String name;
		public String orgimmg;
		public String smallimg;
		public String title;
		public int fmid;
		public int ishistory;
		@Override
		public String toString() {
			// fmid and ishistory are left out of this text.
			return "ChildFolder [id=" + id + ", isfile=" + isfile + ", name="
					+ name + ", orgimmg=" + orgimmg + ", smallimg=" + smallimg
					+ ", title=" + title + "]";
		}
	}
}

/*
 * A serializable list of picture entries for one folder. Data holds the GetFolderPictureItem list
 * together with nickname, fmid and time. Each item has the same fields as FolderBean.ChildFolder
 * except fmid and ishistory, and its toString prints all six.
 */
package net.kk.yalta.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The nested classes also implement Serializable, so the whole object graph can be written out.
 */
public class GetFolderPictureBean implements Serializable {
	public String action;
	public int code;
	public String msg;
	public Data data;
	public class Data implements Serializable{
		public ArrayList<GetFolderPictureItem> list;
		public String nickname;
		public int fmid;
		public long time;
	}
	public class GetFolderPictureItem implements Serializable{
		public int id;
		public boolean isfile;
		public String name;
		public String orgimmg;
		public String smallimg;
		public String title;
		@Override
		public String toString() {
			return "GetFolderPictureItem [id=" + id + ", isfile=" + isfile
					+ ", name=" + name + ", orgimmg=" + orgimmg
					+ ", smallimg=" + smallimg + ", title=" + title + "]";
		}
	}
}

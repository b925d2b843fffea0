package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * Items with link url, image url, title and content, plus a servertime; BaseApplication.SpreahData
 * holds these items.
 */
public class CycleItem extends BaseItem {
	public ArrayList<Item>data;
	public long servertime;
	public class Item{
		public String url;
		public String imageurl;
		public String title;
		public String content;
	}
}

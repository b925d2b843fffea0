/*
 * Extends BaseItem with a list of Item entries, each holding a name and an integer id.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class ReferralBean extends BaseItem {
	public class Item{
		public String name;
		public int id;
	}
	
	public ArrayList<Item> data;
}

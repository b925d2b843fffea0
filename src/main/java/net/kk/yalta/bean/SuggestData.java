/*
 * Extends BaseItem with a list of Suggest entries, each an integer id and a name.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class SuggestData extends BaseItem {
	public ArrayList<Suggest> data;

	public class Suggest {
		public int id;
		public String name;
	}
}

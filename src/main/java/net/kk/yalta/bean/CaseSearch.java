/*
 * A search result holding a count and a list of CaseLibrary's Case records.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class CaseSearch extends BaseItem {
   public Data data;
   public class Data{
	   public int count;
	   public ArrayList<CaseLibrary.Data.AskData.Case> list;
   }
}

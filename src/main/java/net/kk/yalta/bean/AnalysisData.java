/*
 * Extends BaseItem with one Data payload that reuses SolutionDetail's IsHasDiease entries, plus a
 * time and remarks.
 */
package net.kk.yalta.bean;

import java.util.ArrayList;

public class AnalysisData extends BaseItem {
	public Data data;
	public class Data{
		public ArrayList<SolutionDetail.Data.IsHasDiease> datalist;
		public String time;
		public String addremarks;
	}
}

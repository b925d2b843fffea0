/*
 * Holds a remark plus child groups. Each group pairs an integer type with a list of
 * AnalysisReportChildBean entries.
 */
package net.kk.yalta.bean;

import java.util.List;

public class SaveTemporaryBean {
	
	public List<TempBean> childlist;
	public String addremark;
	
	public class TempBean{
		public int type;
		public List<AnalysisReportChildBean> list;
	}
}

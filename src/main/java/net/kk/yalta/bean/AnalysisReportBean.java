package net.kk.yalta.bean;

import java.util.List;

/**
 * One kind of entry of an analysis report (type), with its entries and the text of its add
 * button (continuename).
 */
public class AnalysisReportBean {
	public String name;
	public int type;
	public String icon;
	public String continuename;
	public List<AnalysisReportChildBean> list;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getContinuename() {
		return continuename;
	}

	public List<AnalysisReportChildBean> getList() {
		return list;
	}
}

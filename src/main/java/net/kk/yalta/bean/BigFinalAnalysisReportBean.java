/*
 * One report in Data: patient age, sex and nicknames, one doctor plus a doctor list,
 * AnalysisReportBean entries and a submitted flag.
 */
package net.kk.yalta.bean;

import java.util.List;

public class BigFinalAnalysisReportBean {
	public String action;
	public int code;
	public String msg;
	public Data data;

	public class Data {
		public String description;
		public int age;
		public int sex;
		public int userid;
		public String fmnickname;
		public String nickname;
		public Doctor doctor;
		public List<Doctor> doctorlist;
		public List<AnalysisReportBean> list;
		/**
		 * A field named data inside Data, holding text rather than a nested object.
		 */
		public String data;//分析报告内容
		public String addremark;//申请附件
		public boolean issubmit;
	}
}

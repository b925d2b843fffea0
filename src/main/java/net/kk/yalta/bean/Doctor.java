package net.kk.yalta.bean;

/**
 * A minimal doctor reference of id, name and image url, used by BigFinalAnalysisReportBean.
 */
public class Doctor{
	public String imageurl;
	public String name;
	public int id;
}

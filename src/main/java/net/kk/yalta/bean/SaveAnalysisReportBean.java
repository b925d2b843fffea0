/*
 * Reply holder whose data payload is a plain string, alongside code and message.
 */
package net.kk.yalta.bean;

public class SaveAnalysisReportBean {
	public int code;
	public String data;
	public String msg;
}

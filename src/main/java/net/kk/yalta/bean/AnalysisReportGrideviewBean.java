/*
 * Pairs a doctor name with a logo URL; the fields are public, so the getters and setters are
 * optional.
 */
package net.kk.yalta.bean;

public class AnalysisReportGrideviewBean {

	public String doctor_logo_url;
	public String doctor_name;

	public String getDoctor_logo_url() {
		return doctor_logo_url;
	}

	public void setDoctor_logo_url(String doctor_logo_url) {
		this.doctor_logo_url = doctor_logo_url;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
}

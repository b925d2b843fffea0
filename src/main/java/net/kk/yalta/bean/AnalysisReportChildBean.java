/*
 * Holds one report entry in public fields with matching getters and setters; SupportAdapter reads
 * the values, the name and the remark to fill one row.
 */
package net.kk.yalta.bean;

/**
 * One entry of an analysis report: its id, name, up to three values and a remark.
 */
public class AnalysisReportChildBean {
	public String id;
	public String name;
	/**
	 * The three values are kept as text and shown without formatting; any of them may still be
	 * null.
	 */
	public String value1;
	public String value2;
	public String value3;
	public String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

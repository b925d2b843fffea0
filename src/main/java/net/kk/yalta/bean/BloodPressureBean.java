/*
 * Despite its comment, it holds only one boolean, ischecked.
 */
package net.kk.yalta.bean;

/**
 * 血压数据bean
 */
public class BloodPressureBean {
	public boolean ischecked;
}

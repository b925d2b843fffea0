/*
 * Holds a single url string field and has no behaviour.
 */
package net.kk.yalta.bean;

public class AccessoryBean {
	public String url;
}

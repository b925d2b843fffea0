package net.kk.yalta.bean;

/**
 * Extends BaseItem with a single long value as its payload.
 */
public class BaseIntBean extends BaseItem {
	public long data;
}

package net.kk.yalta.bean;

/**
 * One entry of a NewComplishType's infolist.
 */
public class SingleInfoData {
}

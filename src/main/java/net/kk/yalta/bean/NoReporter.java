package net.kk.yalta.bean;

/**
 * 没有拟写报告的病例
 * 
 */
public class NoReporter {
}

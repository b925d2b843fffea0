package net.kk.yalta.bean;

/**
 * 病例评价的信息实体
 * 
 */
public class Evaluationinfo {
}

/*
 * Holds push-registration and user IDs in public static fields, all null until assigned.
 */
package net.kk.yalta.utils;

/**
 * 百度推送时临时记录ID信息
 */
public class PushHelper {


    public static String baiduAppId = null;
    public static String baiduPushUserId = null;
    public static String baiduPushChannelId = null;
    public static String userId = null;


}

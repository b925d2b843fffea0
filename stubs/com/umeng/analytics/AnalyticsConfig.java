package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics' AnalyticsConfig. A plain stand-in of an analytics service: the
 * setting changes nothing, as nothing is sent.
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}

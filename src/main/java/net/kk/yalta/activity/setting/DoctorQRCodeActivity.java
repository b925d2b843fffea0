package net.kk.yalta.activity.setting;

import net.kk.yalta.activity.SpreadActivity;

/**
 * 二维码, 统计等网页: 标题 EXTRA_CODE_NAVIGATE_TITLE 下打开网址 EXTRA_CODE_NAVIGATE_URL, 与推广页
 * (SpreadActivity) 相同.
 */
public class DoctorQRCodeActivity extends SpreadActivity {
	public static final String EXTRA_CODE_NAVIGATE_URL = "url";
	public static final String EXTRA_CODE_NAVIGATE_TITLE = "title";
}

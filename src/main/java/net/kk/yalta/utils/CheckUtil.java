package net.kk.yalta.utils;

/**
 * 输入检查
 */
public class CheckUtil {

	/**
	 * 是否是手机号: 与 VerificationUtils 的手机号检查相同.
	 */
	public static boolean isMobileNO(String mobile) {
		return VerificationUtils.mobilePhoneNumoftheTopthree(mobile);
	}
}

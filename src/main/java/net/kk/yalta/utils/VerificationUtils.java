/*
 * Static input checks: regex tests for phone-style and digit strings, a 6 to 16 character password
 * rule, and empty-field and connectivity checks. The two Context-taking checks show a toast for
 * the first problem found and then return false. checkInputIsRight combines the digit, phone and
 * length checks.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证类
 * 
 */
public class VerificationUtils {
	/**
	 * 将字符串转化成整型
	 * 
	 * @param string
	 * @return
	 */
	public static int stringToInt(String string) {
		// Throws NumberFormatException for text that is not a base-10 int, including values
		// outside the int range.
		return Integer.parseInt(string);

	}

	/**
	 * 验证是否是手机号(前三位及总长度)
	 */
	public static boolean mobilePhoneNumoftheTopthree(String phoneNum) {
		boolean isRight = false;
		// 验证手机号的正则表达式
		String regularExpressions = "^(1[3|4|5|6|7|8|9])[\\d]{9}$";
		// The pattern requires '1', then one character from the bracketed class, then exactly nine
		// digits: 11 characters in all.
		Pattern pattern = Pattern.compile(regularExpressions);
		CharSequence phoneNumber = phoneNum;
		Matcher matcher = pattern.matcher(phoneNumber);

		if (matcher.matches()) {
			isRight = true;// 若手机号符合格式，则返回true
		}
		return isRight;
	}

	/**
	 * 验证是否为整数
	 * 
	 * @param string
	 * @return
	 */
	public static boolean toValidateanInteger(String string) {
		boolean isRight = false;
		// 验证是否为整数的正则表达式
		String regularExpressions = "[0-9]+$";
		// 将正则表达式进行编译
		Pattern pattern = Pattern.compile(regularExpressions);

		// 要验证的字符串
		CharSequence checkString = string;
		Matcher matcher = pattern.matcher(checkString);

		// With matches(), the whole string must be at least one ASCII digit, so an empty string, a
		// sign or a decimal point fails.
		if (matcher.matches()) {
			isRight = true; // 若符合格式，则返回true
		}
		return isRight;
	}

	/**
	 * 验证0~9的十一位数字
	 * 
	 * @param input
	 * @return
	 */
	
	public static boolean verified_Eleven_Digit(String input) {
		boolean isRight = false;
		// 验证十一位数字的正则表达式
		String regularExpressions = "\\d{11}";
		Pattern pattern = Pattern.compile(regularExpressions);
		CharSequence inputString = input;
		Matcher matcher = pattern.matcher(inputString);

		if (matcher.matches()) {
			isRight = true; // 若符合格式，则返回true
		}
		return isRight;
	}

	public static boolean verified_Six_to_Sixteen_Digit(String input) {
		return false;
	}

	/**
	 * 验证网络连接是否正常
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnection(Context context) {
		// A null context or no active network gives false; otherwise the active network's
		// isAvailable() decides.
		if (context != null) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 验证密码的长度
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwdLength(String pwd) {
		// Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
		if (pwd.length() < 6 || pwd.length() > 16) {
			return false;
		}
		return true;
	}

	/**
	 * 检查用户名或者密码是否为空
	 * 
	 * @param context
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public static boolean checkNameorPwdisNUll(Context context,
			String userName, String pwd) {
		// The user name is checked first, so when both are empty only the user-name toast appears.
		// true means neither field is empty.
		boolean isRight = false;
		// 先要判断用户名是否为空
		if (userName == null || userName.equals("")) {
			ToastUtils.ShowShort(context, "亲，用户名不能为空");
			isRight = false;
		} else if (pwd == null || pwd.equals("")) {
			ToastUtils.ShowShort(context, "亲，密码不能为空");
			isRight = false;
		} else {
			isRight = true;
		}
		return isRight;
	}

	/**
	 * 检查用户输入是否正确
	 * 
	 * @param context
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public static boolean checkInputIsRight(Context context, String userName,
			String pwd) {
		// The password length is checked only after both user-name checks pass, so at most one
		// toast is shown.
		boolean isRight = false;
		// 先判断用户名，再判断密码是否正确
		if (toValidateanInteger(userName)
				&& mobilePhoneNumoftheTopthree(userName)) {
			// 当用户输入的手机号码正确时
			if (checkPwdLength(pwd)) {
				// 当用户输入的密码长度正确时
				isRight = true;
			} else {
				ToastUtils.ShowLong(context,
						"亲，密码长度在6~16位之间哦!您输入的密码不正确");
				isRight = false;
			}
		} else {
			ToastUtils.ShowLong(context, "亲，您输入的手机号码不正，请重新输入");
			isRight = false;
		}
		return isRight;
	}
}

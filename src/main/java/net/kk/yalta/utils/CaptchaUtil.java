/*
 * Makes a four-digit numeric code from SecureRandom.
 */
package net.kk.yalta.utils;

import java.security.SecureRandom;
import java.util.Random;

public class CaptchaUtil {

	
	/**
	 * 生成四位数的数字验证码。
	 */
	public static String getCapchaNumber() {	
		Random randGen = new SecureRandom();
		// nextInt(9999) gives 0 to 9998, and values below 1000 get 1000 added, so 37 becomes 1037
		// and results span 1000 to 9998.
		int intCount = randGen.nextInt(9999);
		if (intCount < 1000) {
		   intCount += 1000;	
		}
		
		return intCount + "";
	}
}

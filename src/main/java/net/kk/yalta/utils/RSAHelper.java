/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 key bytes, with PKCS#1 v1.5
 * padding, and returns the ciphertext as one-line Base64. Any failure, such as a bad key, input
 * too long or a null argument, is printed and gives null.
 */
package net.kk.yalta.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务端给的 RSA 公钥(Base64 编码)加密, 结果为 Base64 字符串.
 */
public class RSAHelper {

	public static String encrypt(String content, String publicKey) {
		try {
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding allows at most the key length in bytes minus 11, e.g. 117 bytes for a
			// 1024-bit key; longer input fails in doFinal and the method returns null.
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

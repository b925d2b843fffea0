/*
 * Verification code purposes, which the server receives as ordinals.
 */
package net.kk.yalta.biz.user;

/**
 * 无验证码类型
 * 注册验证码类型
 * 找回密码验证码类型
 */
public enum VerfyCodeType {
	VERIFY_CODE_TYPE_NONE,
	VERIFY_CODE_TYPE_REGISTER,
	VERIFY_CODE_TYPE_RESET_PASSWORD
}

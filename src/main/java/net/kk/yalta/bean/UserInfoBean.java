/*
 * Extends BaseItem with access and refresh tokens, a login state and a Data user profile.
 * AboutDoctorFragment reads accesstoken from the instance held by BaseApplication.
 */
package net.kk.yalta.bean;

public class UserInfoBean extends BaseItem {

	public String accesstoken;
	public String refreshtoken;
	public int loginState;
	public Data data;

	public class Data {
		public long userid;
		public String nickname;
		public String avatar;
		public String mobile;
		public int status;
		public boolean isfamily;
	}

	/**
	 * Data does not override toString, so the data part prints as Object's class-and-hash form
	 * rather than as profile fields.
	 */
	@Override
	public String toString() {
		return "UserInfoBean [accesstoken=" + accesstoken + ", refreshtoken="
				+ refreshtoken + ", loginState=" + loginState + ", data="
				+ data + "]";
	}
	
}

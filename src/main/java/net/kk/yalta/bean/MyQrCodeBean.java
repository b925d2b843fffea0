package net.kk.yalta.bean;

/**
 * Profile fields for a QR code page; sex is a String here rather than an int.
 */
public class MyQrCodeBean extends BaseItem {
	public Data data;
	public class Data{
		public String avator;
		public String name;
		public String sex;
		public String city;
		public String province;
		public String deptname;
		public String levelname;
		public int score;
		public String qrcode;
		public String hospital;
	}
}

package net.kk.yalta.bean;

/**
 * Adds one Data record to BaseItem: card number, bank, card type and icon.
 */
public class BankBean extends BaseItem {
	public Data data;
	public class Data{
		public String cardno;
		public String bank;
		public String cardtype;
		public String icon;
	}
}

package net.kk.yalta.bean;

import java.util.ArrayList;

/**
 * A list of DutyBean entries, each with a weekday number, int morning, afternoon and evening
 * values, and an onduty flag.
 */
public class DutyListBean extends BaseItem{
	public ArrayList<DutyBean> data;
	
	public class DutyBean{
		public int weekday;
		public int morning;
		public int afternoon;
		public int evening;
		public boolean onduty;
	}
}

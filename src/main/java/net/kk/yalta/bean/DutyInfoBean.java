package net.kk.yalta.bean;

/**
 * Three DayDuty slots, morning, afternoon and evening, each with a flag and an int n.
 */
public class DutyInfoBean extends BaseItem {
	public DutyInfo data;

	public class DutyInfo {
		public DayDuty morning;
		public DayDuty afternoon;
		public DayDuty evening;
	}

	public class DayDuty {
		public boolean flag;
		public int n;
	}

}

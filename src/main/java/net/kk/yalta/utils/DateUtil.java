/*
 * Formats, parses and compares dates for display. Most methods build a new SimpleDateFormat for
 * each call. The toTime methods instead reuse the shared dateFormate, changing its pattern under a
 * class-wide lock. The interval checks count whole minutes of date2 minus date1 and treat a null
 * date as inside the interval.
 */
package net.kk.yalta.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String DATE_YEAR = "yyyy";

	public static final String DATE_MONTH__DAY = "MM-dd";

	public static final String DATE_MONTH_DAY = "MMdd";

	public static final String DATE_FORMATE_YEAR_MANTH_DAY = "yyyy-MM-dd";

	public static final String DATE_FORMATE_ALL = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE_FORMATE_HOUR_MINUTE = "HH:mm";

	/**
	 * Shared by every toTime call, which resets its pattern each time; keep access inside the
	 * synchronized toTime.
	 */
	public static SimpleDateFormat dateFormate = new SimpleDateFormat();

	/**
	 * The default formate of date
	 */
	public static final String DATE_DEFAULT_FORMATE = "yyyyMMdd";

	public static String getCurrentDate() {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATE_ALL);
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Parses the text as yyyy-MM-dd and formats it again. Text that fails to parse is returned
	 * unchanged.
	 */
	public static String getShortDate(String date) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATE_YEAR_MANTH_DAY);
		try {
			Date date1 = df.parse(date);
			return df.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Returns "" for null, HH:mm for dates at most a day before now, and yyyy-MM-dd for anything
	 * older.
	 */
	public static String toDataString(Date date) {
		String strDate = "";

		if (date == null) {
			strDate = "";
		} else {
			if (isBetweenOneday(date, new Date())) {
				SimpleDateFormat df = new SimpleDateFormat(
						DATE_FORMATE_HOUR_MINUTE);
				strDate = df.format(date);
			} else {
				SimpleDateFormat df = new SimpleDateFormat(
						DATE_FORMATE_YEAR_MANTH_DAY);
				strDate = df.format(date);
			}
		}
		return strDate;
	}

	/**
	 * Returns null when the text does not match yyyy-MM-dd HH:mm.
	 */
	public static Date toDateByString(String date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date1 = null;
		try {
			date1 = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1;
	}

	/**
	 * Minutes are truncated, so 1440 minutes and 59 seconds still count as within a day, while
	 * 1441 minutes does not. A date1 after date2 gives a negative count and so returns true.
	 */
	public static boolean isBetweenOneday(Date date1, Date date2) {

		if (date1 == null || date2 == null) {

			return true;

		}
		long mins = (date2.getTime() - date1.getTime()) / (60 * 1000);

		if (mins > (24 * 60)) {

			return false;

		}

		return true;

	}

	/**
	 * Same rule with a 5-minute limit: 5 minutes and 59 seconds returns true, 6 minutes returns
	 * false.
	 */
	public static boolean isBetweenFiveMinites(Date date1, Date date2) {

		if (date1 == null || date2 == null) {

			return true;

		}
		long mins = (date2.getTime() - date1.getTime()) / (60 * 1000);

		if (mins > 5) {

			return false;

		}

		return true;

	}

	/**
	 * 一小时内
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isBetweenOneHours(Date date1, Date date2) {

		if (date1 == null || date2 == null) {

			return true;

		}
		long mins = (date2.getTime() - date1.getTime()) / (60 * 1000);

		if (mins > 60) {

			return false;

		}

		return true;

	}

	/**
	 * Returns null when the text does not match yyyy-MM-dd HH:mm:ss.
	 */
	public static Date getDateTime(String date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1;

	}

	public static String toTime(long in, String format) {
		return toTime(new Date(in), format);

	}

	/**
	 * An empty format falls back to yyyyMMdd and a null date means now. A formatting failure
	 * yields "".
	 */
	public static synchronized String toTime(Date date, String format) {

		if (TextUtils.isEmpty(format)) {
			format = DATE_DEFAULT_FORMATE;
		}
		dateFormate.applyPattern(format);
		Date date1 = null;
		if (date == null) {
			date1 = new Date();
		} else {
			date1 = date;
		}
		String dateString = "";
		try {
			dateString = dateFormate.format(date1);
		} catch (Exception e) {
		}
		return dateString;

	}

	/**
	 * 是否在同一时间
	 * 
	 * @param millisconds
	 * @param format
	 * @return
	 */

	public static boolean isThis(long millisconds, String format) {

		// Two times match when they print the same under the format; with yyyyMMdd this means the
		// same calendar day.
		Date onLinedate = new Date(millisconds);
		Date offLinedate = new Date();

		String online = toTime(onLinedate, format);

		String offLine = toTime(offLinedate, format);

		return online.equals(offLine);

	}

	/**
	 * 得到两个日期有多少天
	 */
	public static long getDifferDays(Date _Date, long currentTimes) {
		// Whole days from the date to currentTimes; 26 h 30 min gives 1.
		return (currentTimes - _Date.getTime()) / 1000 / 60 / 60 / 24;
	}

	/**
	 * 得到两个日期有多少个小时
	 */
	public static long getDifferHours(Date _Date, long currentTimes) {
		// Hours left after whole days; 26 h 30 min gives 26 - 24 = 2.
		long it = (currentTimes - _Date.getTime()) / 1000 / 60 / 60
				- getDifferDays(_Date, currentTimes) * 24;
		return it;
	}

	/**
	 * 得到两个日期有多少分钟
	 */
	public static long getDifferMinute(Date _Date, long currentTimes) {
		// Minutes left after days and hours; 26 h 30 min gives 1590 - 1440 - 120 = 30.
		long it = (currentTimes - _Date.getTime()) / 1000 / 60
				- getDifferDays(_Date, currentTimes) * 24 * 60
				- getDifferHours(_Date, currentTimes) * 60;
		return it;
	}

	/**
	 * 是否为同一天
	 * 
	 * @param sendDate
	 * @param currentTimeMillis
	 * @return
	 */
	public static boolean isSameDate(Date sendDate, long currentTimeMillis) {

		// Compares the yyyy-MM-dd strings in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(sendDate);
		Date today = new Date(currentTimeMillis);
		String ds2 = sdf.format(today);

		return ds1.equals(ds2);

	}
	
	/**
	 * Like toDataString, a null date gives an empty string.
	 */
	public static String toStringWithFormat(Date dt,String format){
		String s = "";

		if (dt == null) {
			s = "";
		} else {
			SimpleDateFormat df = new SimpleDateFormat(format);
			s = df.format(dt);
		}
		return s;
	}

}

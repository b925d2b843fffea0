/*
 * Static helpers that convert between date strings in fixed patterns (dash, dot, slash,
 * Chinese-labelled) and epoch milliseconds. They also compute Monday-first weekday numbers, shift
 * a date string by whole days, and render countdowns and chat-style relative times. Each method
 * builds its own SimpleDateFormat or Calendar with the default locale and time zone, so results
 * follow the device settings. getTimeDifferent is composed from the single-field helpers (day,
 * hour, minute, month, year) and timeToDataDiagonal.
 */
package net.kk.yalta.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataFormatUtils {
	
	/**
	 * 获取今天是星期几
	 */
	public static int getDayOfWeek(){
		Calendar cal = Calendar.getInstance();
		Date curDate = new Date(System.currentTimeMillis());
		cal.setTime(curDate);
		// Calendar numbers Sunday 1 and Saturday 7. Subtracting 1 and mapping Sunday's resulting 0
		// to 7 gives Monday 1 through Sunday 7.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek < 1) {
			dayOfWeek = 7;
		}
		return dayOfWeek;
	};
	
	/**
	    * 将带点的String类型日期转换为long型日期
	    * 精确到天！！！
	    * @param time
	    * @return
	    */
	   public static long dataToTimeDian(String time){
		   
	    	// The string is parsed as local midnight of that day, so the returned milliseconds
	    	// carry no time-of-day part.
	    	Date date = null;  
	        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");                  //创建符合规则的时间格式
	        
	        try {  
	            date = format.parse(time);                                      //将这个时间格式进行解析成date类型
	        } catch (ParseException e) {  
	            throw new IllegalArgumentException("Unparseable date: " + time, e);  
	        }  
	        
	        // Unparseable text throws IllegalArgumentException above.
	        return date.getTime();        
	   }
	   
	   	/**
		 * 返回数据的星期几
		 */
		public static int getDayOfWeek(String data){
			// Stays -1 when the text does not parse as yyyy-MM-dd; the exception is only printed.
			int dayOfWeek =-1;
			try {
				String dataFormat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
				Date date = sdf.parse(data);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Uses the same mapping as the no-argument overload: Monday 1 through Sunday 7.
				dayOfWeek =cal.get(Calendar.DAY_OF_WEEK) - 1;
				if (dayOfWeek < 1) {
					dayOfWeek = 7;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return dayOfWeek;
		};
	
	/**
	 * 返回数据加减的数据,返回字符串的时间
	 */
	public static String getDateStr(String day ,int dayAddNum){
		
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
        Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unparseable date: " + day, e);
		} 
        // 24L makes the multiplication long. In int arithmetic, dayAddNum times 86,400,000
        // overflows from 25 days upward. A negative dayAddNum moves the date backwards.
        Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24L * 60 * 60 * 1000); 
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(newDate2);
	};
	
	
	public static String getStringDate() {  
        
        Date currentTime = new Date();    
    
        // Returns the current local time, to the second, as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
    
        return formatter.format(currentTime);
     }  
	
    
    /**
    * 将String类型日期转换为long型日期
    * @param time
    * @return
    */
   public static long dataToTime(String time){
	   
    	// Dash-separated counterpart of dataToTimeDian: it parses yyyy-MM-dd as local midnight.
    	Date date = null;  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");                  //创建符合规则的时间格式
        
        try {  
            date = format.parse(time);                                      //将这个时间格式进行解析成date类型
        } catch (ParseException e) {  
            throw new IllegalArgumentException("Unparseable date: " + time, e);  
        }  
        
        // Unparseable text throws IllegalArgumentException above.
        return date.getTime();        
   }
   
   public static String timeToData(long time) {

	   String timeDate = "";
       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
       // format accepts the long because it is boxed to a Long, which DateFormat treats as epoch
       // milliseconds.
       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   public static String timeToDataForDian(long time) {

	   String timeDate = "";
       SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   public static String timeToDataMonth(long time) {

	   String timeDate = "";

       // Keeps only year and month, dot-separated, so every time in one month gives the same
       // string.
       SimpleDateFormat format = new SimpleDateFormat("yyyy.MM");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }

   
   
   /**
    * 24小时制,格式为 时:分,月日,年
    * @param time
    * @return
    */
   public static String timeToReverseData(long time){
	   String timeDate ="";
	    // Puts the 24-hour time first, then month and day with Chinese unit labels, then the year.
	    // timeToReverseDataShort drops the time part.
	    SimpleDateFormat format = new SimpleDateFormat("HH:mm,MM月dd日,yyyy");
	    timeDate = format.format(time);

		try {
			format.parse(timeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeDate;
   }
   public static String timeToReverseDataShort(long time){
	   String timeDate ="";
	    SimpleDateFormat format = new SimpleDateFormat("MM月dd日,yyyy");
	    timeDate = format.format(time);

		try {
			format.parse(timeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeDate;
   }

   /****
    * 毫秒倒计时计算
    * d天H时M分X秒
    */
   public static String CountDown(long time){
	   String CountDown;
	   //总计剩余毫秒
	long upTime = time;
	// Each unit subtracts the larger units already counted, so every field is a remainder. For
	// example, 90,061,000 ms gives day 1, hour 1, min 1, s 1.
	long day = upTime/(1000*60*60*24);	//剩余天数
	long hour = upTime/(1000*60*60) - day*24; //剩余小时数
	long min  = upTime/(1000*60) - day*24*60 - hour*60; //剩余分钟数
	long s    = upTime/1000  - day*24*60*60 - hour*60*60 - min*60;   //剩余秒数
	StringBuffer sb = new StringBuffer();
	// Units equal to zero are omitted, but seconds are always appended when the method reaches the
	// end, so an input of 0 gives "0秒".
	if(day > 0){
		sb.append(day+"天") ;               
               
	}
	if(hour > 0){
		sb.append(hour+"小时");
	// When both days and hours are present, the result stops at hours, so 90,061,000 ms yields
	// "1天1小时". With days but zero hours, it goes on to minutes and seconds.
	if(day >0){
		return sb.toString();
	}               
               
	}
	if(min > 0){
		sb.append(min+"分");
               
	}
	sb.append(s+"秒");
	
	CountDown = sb.toString();
	return CountDown;
}

/**
 * 同年同月同一天显示上午/下午时分,前一天显示昨天,其余显示年/月/日
 */
   public static String getTimeDifferent(long oldTime, long curTime){
	   String t = "";
	   // Only the two-digit day-of-month values are compared as numbers here. Year and month are
	   // matched as strings in the check below.
	   int old = Integer.parseInt(timeToDay(oldTime));
	   int  cur = Integer.parseInt(timeToDay(curTime));
	   if (time2Year(oldTime).equals(time2Year(curTime))&&time2Mon(curTime).equals(time2Mon(oldTime))) {
		if (old ==cur) {
			 String oldHour = time2Hour(oldTime);
			// Hours 12 to 23 become 下午 on a 12-hour value, with 12 staying 12: 14:05 gives 下午2:05.
			// Earlier hours keep the two-digit string, so 09:05 gives 上午09:05.
			if (Integer.parseInt(oldHour)>=12) {
				t = "下午"+(Integer.parseInt(oldHour)>12?Integer.parseInt(oldHour)-12:12)+":"+time2Min(oldTime);
			}else{
				t = "上午"+oldHour+":"+time2Min(oldTime);
			}
		}else{
			// Only a day difference of exactly 1 gives 昨天. Any other difference, including an old
			// time later in the month than cur, falls back to the yyyy/MM/dd form.
			if ((cur-old)==1) {
				t = "昨天";
			}else{
				t = timeToDataDiagonal(oldTime);
			}
		}
	}else{
		t = timeToDataDiagonal(oldTime);
	}
	return t;
   }
  /**
   * 斜线时间字符串格式化
   * @param time
   * @return
   */
   public static String timeToDataDiagonal(long time) {

	   String timeDate = "";

       SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   /**获取日
    * 
    * @param time
    * @return
    */
   public static String timeToDay(long time) {

	   String timeDate = "";

       // Returns a two-digit day of month such as 05. getTimeDifferent reads it with
       // Integer.parseInt, which accepts the leading zero.
       SimpleDateFormat format = new SimpleDateFormat("dd");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   /**时
    * 
    * @param time
    * @return
    */
   public static String time2Hour(long time) {

	   String timeDate = "";

       // HH runs 00 to 23, and getTimeDifferent relies on that for its 上午/下午 split.
       SimpleDateFormat format = new SimpleDateFormat("HH");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   /**分
    * 
    * @param time
    * @return
    */
   public static String time2Min(long time) {

	   String timeDate = "";

       SimpleDateFormat format = new SimpleDateFormat("mm");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   
   /**年
    * 
    * @param time
    * @return
    */
   public static String time2Year(long time) {

	   String timeDate = "";

       SimpleDateFormat format = new SimpleDateFormat("yyyy");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   /**月
    * 
    * @param time
    * @return
    */
   public static String time2Mon (long time) {

	   String timeDate = "";

       SimpleDateFormat format = new SimpleDateFormat("MM");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return timeDate;
   }
   
   /**
    * 获取当前的年
    * 
    * @return
    */
   public static int getNowYear() {

       Calendar cal = Calendar.getInstance();

       return cal.get(Calendar.YEAR);
   }
   /**
    * 字符串的时间转换年
    * 
    * @param time
    * @return
    */
   public static String timeToYear(long time) {

       String timeDate = "";

       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

       timeDate = format.format(time);

       try {
           format.parse(timeDate);
       } catch (ParseException e) {
           e.printStackTrace();
       }

       // The yyyy-MM-dd string starts with the year, so the first piece after splitting on "-" is
       // the year as text.
       return timeDate.split("-")[0];
   }

}

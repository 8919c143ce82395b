/*
 * Converts between epoch seconds, date strings and readable relative times, all in the device's
 * default time zone. friendly_time and toDate share one per-thread formatter for the yyyy-MM-dd
 * HH:mm:ss pattern, while the other methods build a new formatter on each call.
 */
package com.cydavio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * ThreadLocal gives each thread its own SimpleDateFormat, because that class is not safe to
	 * share across threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * 秒数转成yyyy-MM-dd HH:mm格式的日期
	 * 
	 * @param seconds
	 *            秒
	 * @return
	 */
	public static String format(String seconds) {
		// The string must hold whole epoch seconds; anything non-numeric throws
		// NumberFormatException.
		long second = Long.parseLong(seconds);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Input is in seconds, so it is multiplied by 1000.
		Date curDate = new Date(second * 1000);
		return formatter.format(curDate);
	}

	/**
	 * 将时间转换为时间戳 yyyy-MM-dd
	 * @param user_time
	 * @return
	 */
	public static Long stringToLong(String user_time) {
		// Parses the date at local midnight and returns epoch seconds; text that does not parse
		// gives null instead of an exception.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		Long re_time = null;
		try {
			d = sdf.parse(user_time);
			re_time = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 根据时间戳计算年龄
	 *
	 * @return
	 */
	public static String longToAge(String seconds) {
		// Compares calendar years only: a timestamp in December of one year gives 1 at any time in
		// the next year, even before the anniversary.
		String dataString = TimeUtils.format(seconds);
		Calendar c = Calendar.getInstance();
		int datayear = Integer
				.parseInt(dataString.substring(0, 4));
		int year = c.get(Calendar.YEAR);
		return String.valueOf(year - datayear);
	}

	/**
	 * 将毫秒数格式化为mm:ss
	 * 
	 * @param
	 * @return
	 */
	public static String getInt2String(int milliSecond) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// The int is passed as milliseconds since the epoch and formatted as a date, so only the
		// minute and second fields appear and durations of an hour or more wrap around.
		return formatter.format(milliSecond);
	}

	/**
	 * 将秒数转成yyyy-MM-dd HH:mm:ss格式日期
	 * 
	 * @param seconds
	 *            秒
	 * @return
	 */
	public static String convert(long seconds) {
		SimpleDateFormat simpleDateFormat = null;

		String strs = "";
		try {
			// Any exception while formatting leaves the empty string as the result.
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// 初始化Date
			Date date = new Date(seconds * 1000);
			strs = simpleDateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * 获取易读时间
	 * 
	 * @param sdate
	 *            yyyy-MM-dd HH:mm:ss格式的时间
	 * @return
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		// Text that does not parse gives "Unknown".
		if (time == null) {
    	    return "Unknown";
    	  }
    	  String ftime = "";
    	  Calendar cal = Calendar.getInstance();
    	  
    	   //判断是否为同一天(只比较yyyy-MM-dd)
    	  String curDate = dateFormater2.get().format(cal.getTime()).substring(0, 10);
    	  String paramDate = dateFormater2.get().format(time).substring(0, 10);
    	  if(curDate.equals(paramDate)){
    	    // On the same day, anything under one hour is shown in minutes with a floor of 1, and
    	    // anything longer in whole hours; for example, 150 minutes ago gives "2小时前".
    	    int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
    	      if(hour == 0)
    	    	  {
	    	    	int	minutes=(int)Math.max((cal.getTimeInMillis()-time.getTime())/60000l, 1l);
	    	    	if(minutes==0.0)
	    	    		{
	    	    		ftime="刚刚";
	    	    		}else{
	    	    			ftime=minutes+"分钟前";
	    	    		}
    	    	  }else{
    	    		  ftime = hour+"小时前";
    	    	  }
    	    return ftime;
    	  }
		
    	  // Other days are counted by dividing epoch milliseconds by one day, so these day numbers
    	  // follow UTC boundaries, not local ones; this is why days can still be 0 here.
    	  long l = time.getTime()/86400000;
    	  long c = cal.getTimeInMillis()/86400000;
    	  int days = (int)(c - l);
    	  if(days == 0){
    	    int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
    	    if(hour == 0)
    	      ftime = Math.max((cal.getTimeInMillis() - time.getTime())/60000, 1)+"分钟前";
    	    else
    	      ftime = hour+"小时前";
    	  }else if(days == 1){
    	    ftime = "昨天";
    	  }else if(days == 2){
    	    ftime = "前天";
    	  }else if(days > 2 && days <=10){
    	    ftime = days+"天前";
    	  }else if(days > 10){
    	    ftime = dateFormater2.get().format(time);
    	  }
    	  return ftime;
	}

	public static Date toDate(String sdate) {
		try {
			// Returns null instead of throwing when the text cannot be parsed with the yyyy-MM-dd
			// HH:mm:ss pattern.
			return dateFormater2.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}
}

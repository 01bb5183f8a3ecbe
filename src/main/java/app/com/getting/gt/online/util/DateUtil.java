/*
 * Static helpers for date-time strings in the "yyyy-MM-dd HH:mm:ss" layout. They format the
 * current time, shift a time by days, months or years, find a month's last day, and compare two
 * times or measure the gap between them. Each string-taking method cuts fixed character ranges
 * (0-4, 5-7, 8-10, 11-13, 14-16, 17-19) into a Calendar in the default time zone, so the input
 * must follow that layout by position; the separator characters are never checked. The shift
 * methods swallow any failure and return "", while the comparison methods let parse exceptions
 * reach the caller.
 */
package app.com.getting.gt.online.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间帮助类
 */
public class DateUtil {
	/**
	 * 获取当前标准时间
	 * 
	 * @return 返回当前标准时间
	 */
	public static String GetCurrentTime() {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * 时间向前或向后移动N天，输入标准的时间字符串，输出移动中的对应的时间字符串
	 * 
	 * @param datetime
	 *            原始时间字符串
	 * @param num
	 *            移动天数N
	 * @return 返回字符串
	 */
	public static String AddDay(String datetime, int num) {
		String str = "";
		try {
			Calendar ca = Calendar.getInstance();
			// Calendar months are zero-based, hence the -1: month text "03" becomes 2.
			ca.set(Integer.valueOf(datetime.substring(0, 4)),
					Integer.valueOf(datetime.substring(5, 7)) - 1,
					Integer.valueOf(datetime.substring(8, 10)),
					Integer.valueOf(datetime.substring(11, 13)),
					Integer.valueOf(datetime.substring(14, 16)),
					Integer.valueOf(datetime.substring(17, 19)));
			// add carries over month and year boundaries, and a negative num moves backwards.
			ca.add(Calendar.DATE, num);// num为增加的天数，可以改变的
			Date date = ca.getTime();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 时间向前或向后移动N月，输入标准的时间字符串，输出移动中的对应的时间字符串
	 * 
	 * @param datetime
	 *            原始时间字符串
	 * @param num
	 *            移动月数N
	 * @return 返回字符串
	 */
	public static String AddMonth(String datetime, int num) {
		String str = "";
		try {
			Calendar ca = Calendar.getInstance();
			ca.set(Integer.valueOf(datetime.substring(0, 4)),
					Integer.valueOf(datetime.substring(5, 7)) - 1,
					Integer.valueOf(datetime.substring(8, 10)),
					Integer.valueOf(datetime.substring(11, 13)),
					Integer.valueOf(datetime.substring(14, 16)),
					Integer.valueOf(datetime.substring(17, 19)));
			// add clamps the day to the target month's length, so day 31 moved one month into a
			// 30-day month becomes day 30.
			ca.add(Calendar.MONTH, num);
			Date date = ca.getTime();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 时间向前或向后移动N年，输入标准的时间字符串，输出移动中的对应的时间字符串
	 * 
	 * @param datetime
	 *            原始时间字符串
	 * @param num
	 *            移动年数N
	 * @return 返回字符串
	 */
	public static String AddYear(String datetime, int num) {
		String str = "";
		try {
			Calendar ca = Calendar.getInstance();
			ca.set(Integer.valueOf(datetime.substring(0, 4)),
					Integer.valueOf(datetime.substring(5, 7)) - 1,
					Integer.valueOf(datetime.substring(8, 10)),
					Integer.valueOf(datetime.substring(11, 13)),
					Integer.valueOf(datetime.substring(14, 16)),
					Integer.valueOf(datetime.substring(17, 19)));
			// Day 29 of February moved into a non-leap year becomes day 28.
			ca.add(Calendar.YEAR, num);
			Date date = ca.getTime();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 返回指定年和月的最后一天
	 * 
	 * @param year
	 *            指定年
	 * @param month
	 *            指定月
	 * @return 返回最后一天日期
	 */
	public static int GetMonthLastDay(int year, int month) {
		// month is 1-based here, unlike Calendar.MONTH.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		// Day 1 is set so that the current day-of-month cannot overflow into the next month when
		// the month changes.
		c.set(Calendar.DATE, 1);
		// roll wraps within the month without changing MONTH, so day 1 rolled by -1 gives the last
		// day, e.g. 29 for February of a leap year.
		c.roll(Calendar.DATE, -1);
		return c.get(Calendar.DATE);
	}

	/**
	 * 比较两个时间之差是否超过24小时，或按整小时计是否达到指定小时数
	 * 
	 * @param datetime1
	 *            第一个时间
	 * @param datetime2
	 *            第二个时间
	 * @param threshold
	 *            小时数阈值
	 * @return true 超过，false未超过
	 */
	public static Boolean IsOver24Hource(String datetime1, String datetime2,
			int threshold) {
		// One Calendar is reused, so the leftover milliseconds from getInstance are the same for
		// both times and cancel out in the difference.
		Calendar ca = Calendar.getInstance();
		ca.set(Integer.valueOf(datetime1.substring(0, 4)),
				Integer.valueOf(datetime1.substring(5, 7)) - 1,
				Integer.valueOf(datetime1.substring(8, 10)),
				Integer.valueOf(datetime1.substring(11, 13)),
				Integer.valueOf(datetime1.substring(14, 16)),
				Integer.valueOf(datetime1.substring(17, 19)));
		Date date1 = ca.getTime();
		ca.set(Integer.valueOf(datetime2.substring(0, 4)),
				Integer.valueOf(datetime2.substring(5, 7)) - 1,
				Integer.valueOf(datetime2.substring(8, 10)),
				Integer.valueOf(datetime2.substring(11, 13)),
				Integer.valueOf(datetime2.substring(14, 16)),
				Integer.valueOf(datetime2.substring(17, 19)));
		Date date2 = ca.getTime();
		// The order of the two times does not matter, because only the absolute gap is used.
		long l = date2.getTime() - date1.getTime();

		long timediff = Math.abs(l);
		// Any gap over 24 hours returns true at one of the first three checks, whatever the
		// threshold.
		if (timediff > 12L * 31 * 24 * 3600 * 1000) {
			return true;
		}
		if (timediff > 31L * 24 * 3600 * 1000) {
			return true;
		}
		if (timediff > 24 * 3600 * 1000) {
			return true;
		}
		// Hours are truncated, so a gap of 5h59m gives h = 5. A gap of one hour or less returns
		// false even when threshold is 0.
		if (timediff > 3600 * 1000) {
			long h = timediff / (3600 * 1000);
			if (h >= threshold) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 比较两个时间先后，返回false 表示日期1早于日期2，否则返回true
	 * 
	 * @param datetime1
	 *            第一个时间
	 * @param datetime2
	 *            第二个时间
	 * @return 日期1不早于日期2时为true
	 */
	public static Boolean CompareDate(String datetime1, String datetime2) {
		Calendar ca = Calendar.getInstance();
		ca.set(Integer.valueOf(datetime1.substring(0, 4)),
				Integer.valueOf(datetime1.substring(5, 7)) - 1,
				Integer.valueOf(datetime1.substring(8, 10)),
				Integer.valueOf(datetime1.substring(11, 13)),
				Integer.valueOf(datetime1.substring(14, 16)),
				Integer.valueOf(datetime1.substring(17, 19)));
		Date date1 = ca.getTime();
		ca.set(Integer.valueOf(datetime2.substring(0, 4)),
				Integer.valueOf(datetime2.substring(5, 7)) - 1,
				Integer.valueOf(datetime2.substring(8, 10)),
				Integer.valueOf(datetime2.substring(11, 13)),
				Integer.valueOf(datetime2.substring(14, 16)),
				Integer.valueOf(datetime2.substring(17, 19)));
		Date date2 = ca.getTime();
		long l = date2.getTime() - date1.getTime();
		// Equal times give true, so true means datetime1 is the same as or later than datetime2.
		if (l > 0) {
			return false;
		}
		return true;
	}

	/**
	 * 求出指定时间段的分钟值
	 * 
	 * @param datetime1
	 *            第一个时间
	 * @param datetime2
	 *            第二个时间
	 * @return 分钟为单位
	 */
	public static long CutTime(String datetime1, String datetime2) {
		Calendar ca = Calendar.getInstance();
		ca.set(Integer.valueOf(datetime1.substring(0, 4)),
				Integer.valueOf(datetime1.substring(5, 7)) - 1,
				Integer.valueOf(datetime1.substring(8, 10)),
				Integer.valueOf(datetime1.substring(11, 13)),
				Integer.valueOf(datetime1.substring(14, 16)),
				Integer.valueOf(datetime1.substring(17, 19)));
		Date date1 = ca.getTime();
		ca.set(Integer.valueOf(datetime2.substring(0, 4)),
				Integer.valueOf(datetime2.substring(5, 7)) - 1,
				Integer.valueOf(datetime2.substring(8, 10)),
				Integer.valueOf(datetime2.substring(11, 13)),
				Integer.valueOf(datetime2.substring(14, 16)),
				Integer.valueOf(datetime2.substring(17, 19)));
		Date date2 = ca.getTime();
		long l = date2.getTime() - date1.getTime();
		long timediff = Math.abs(l);
		// The absolute gap is truncated to whole minutes: 90 seconds gives 1.
		return timediff / (60 * 1000);
	}
}

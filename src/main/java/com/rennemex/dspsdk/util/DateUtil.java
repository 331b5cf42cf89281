/*
 * Parses and formats dates, and builds relative labels for timestamps written as "yyyy-MM-dd
 * HH:mm:ss". formatRelative uses daysBetween to compare the parsed time with now, and otherwise
 * falls back to formatDate with the caller's pattern. Parse failures are caught, so callers get
 * null or the raw input rather than an exception.
 */
package com.rennemex.dspsdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
	/**
	 * 计算两个时间(ms)相隔天数
	 */
	public static int daysBetween(long dateTime1, long dateTime2) {
		Calendar dateStart = Calendar.getInstance();
		dateStart.setTimeInMillis(dateTime1);
		Calendar dateEnd = Calendar.getInstance();
		dateEnd.setTimeInMillis(dateTime2);
		// Returns dateTime1's calendar day minus dateTime2's by comparing day-of-year values,
		// ignoring time of day. When the years differ, one year's length is added or subtracted:
		// day 2 of a year that follows day 365 of a 365-day year gives 2 + 365 - 365 = 2.
		int y1 = dateStart.get(Calendar.YEAR);
		int y2 = dateEnd.get(Calendar.YEAR);
		int n1 = dateStart.get(Calendar.DAY_OF_YEAR);
		int n2 = dateEnd.get(Calendar.DAY_OF_YEAR);
		int times = y1 - y2;
		if (times > 0) {
			n1 += dateEnd.getActualMaximum(Calendar.DAY_OF_YEAR);
		} else if (times < 0) {
			n1 -= dateStart.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		int n = n1 - n2;
		return n;
	}

	public static String formatRelative(String date, String pattern, String today) {
		if (date == null || "".equals(date)) {
			return "";
		}
		String ret = date;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		String format_date = "";
		try {
			c2.setTime(dateFormat.parse(date));
			c1.setTime(new Date());
			// days is today minus the parsed date, so 1 means yesterday and negative values mean
			// future dates.
			int days = daysBetween(c1.getTimeInMillis(), c2.getTimeInMillis());
			if (days == 0) {
				// Same-day times get a morning or afternoon prefix before HH:mm, switching at hour
				// 12.
				int hour = c2.get(Calendar.HOUR_OF_DAY);
				format_date = formatDate(date, "HH:mm");
				if (hour >= 12) {
					format_date = "下午 " + format_date;
				} else {
					format_date = "上午 " + format_date;
				}
				return format_date;
			} else if (days > 0 && days == 1) {
				// A today argument of "-" gives the bare yesterday label; otherwise the date
				// formatted with pattern is appended.
				if ("-".equals(today)) {
					format_date = "昨天";
				} else {
					today = formatDate(date, pattern);
					format_date = "昨天" + today;
				}
				return format_date;
			}
			format_date = formatDate(date, pattern);
			// formatDate returns null on failure. The NullPointerException this causes here is
			// swallowed, so the raw input is returned, as with any parse error.
			if(format_date.length() > 0){
				ret = format_date;
			}
		} catch (Exception ignored) {
		}
		return ret;
	}

	public static Date parseDate(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		Date d = null;
		try {
			// Returns null when the text does not match pattern, so callers must check before
			// using the Date.
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String formatDate(String src, String pattern) {
		String ret = null;
		try {
			Calendar calendar = new GregorianCalendar();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// The source must be in "yyyy-MM-dd HH:mm:ss"; only the output uses pattern. Any
			// failure leaves ret null.
			calendar.setTime(simpleDateFormat.parse(src));
			simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
			ret = simpleDateFormat.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

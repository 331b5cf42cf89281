/*
 * Returns whole hours between 'yyyy-MM-dd HH:mm' timestamps, or from one timestamp to now, with 0
 * for unparseable or null input.
 */
package com.dramevex.pipe.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCompare {

    private final static int hour=1000*60*60;

	
	public static int compareHourTime(String startDate,String endDate) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date end = df.parse(endDate);
			Date start = df.parse(startDate);


			// Division truncates toward zero: 10:00 to 12:59 gives 2, and the reverse gives -2.
			return (int)((end.getTime()- start.getTime())/(hour));

		} catch (Exception e) {
			return 0;
		}
	
	}
	
	/**
	 * 和当前时间作比较
	 * 
	 * @param time
	 * @return
	 */
	public static int compareHourTime(String time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date end = df.parse(time);

			return (int) (( System.currentTimeMillis()-end.getTime())/(hour));

		} catch (Exception e) {
			return 0;
		}
	}
}

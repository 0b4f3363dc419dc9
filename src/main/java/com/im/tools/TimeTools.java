/*
 * Splits a millisecond duration into hours, minute of the hour and second of the minute, and
 * shifts the device clock by a stored difference.
 */
package com.im.tools;

public class TimeTools {
	public static final int ONE_HOUR = 3600 * 1000;
	public static final int ONE_MINUTE = 60 * 1000;
	public static final int ONE_DAY=24*3600*1000;
	
	public static int getIntervalHour(long interval) {
		return (int) (interval / ONE_HOUR);
	}

	public static int getIntervalMinute(long interval) {
		// For 5,430,000 ms the hour is 1, and the remainder 1,830,000 gives minute 30 here and
		// second 30 below.
		int h = (int) (interval % ONE_HOUR / ONE_MINUTE);
		return h;
	}

	public static int getIntervalSecond(long interval) {
		int s = (int) (interval % ONE_HOUR % ONE_MINUTE / 1000);
		return s;
	}
	
	public static long getCurrentTime(long timediff){
		return System.currentTimeMillis()-timediff;
	}

}

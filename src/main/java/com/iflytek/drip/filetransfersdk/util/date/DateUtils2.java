/*
 * Parses and formats wall-clock timestamps as text and compares instants by calendar day or
 * against the current clock. Each method builds its own SimpleDateFormat with the locale from
 * getLocale, so no formatter state is shared between calls or threads. Parsing methods return 0,
 * or null for parseDate, instead of throwing when the text does not match. Day comparisons in
 * isSameDay use the default time zone, while daysBetween counts whole UTC days.
 */
package com.iflytek.drip.filetransfersdk.util.date;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2
{
	public static final String EPOCH_DATETIME = "1970-01-01 00:00:00";

    public static final String DATE_TIME_MILLIS_FORMAT        = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT        = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT             = "yyyyMMdd";

    public static final int SECONDS_PER_MINUTE        = 60;

    public static final int MILLIS_PER_SECOND         = 1000;
    public static final int MILLIS_PER_MINUTE         = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;
    public static final int MILLIS_PER_HALF_HOUR      = 30 * MILLIS_PER_MINUTE;
    public static final int MILLIS_PER_HOUR           = 60 * MILLIS_PER_MINUTE;
    public static final int MILLIS_PER_DAY            = 24 * MILLIS_PER_HOUR;

    /** Minutes per day. */
    public static final int MINUTES_PER_DAY           = 24 * SECONDS_PER_MINUTE;

    private DateUtils2(){}

    public int getDayMillis()
    {
        return MILLIS_PER_DAY;
    }

    public static boolean isToday(long time)
    {
        return isSameDay(System.currentTimeMillis(), time);
    }

    /**
     * Both instants are broken down in the default time zone and compared only by year, month and
     * day of month, so 23:59 and 00:01 of the next local day give false even though they are two
     * minutes apart.
     */
    public static boolean isSameDay(long time, long today)
    {
        Calendar calOne = Calendar.getInstance();
        calOne.setTimeInMillis(time);
        int dayOneYear = calOne.get(Calendar.YEAR);
        int dayOneMonth = calOne.get(Calendar.MONTH);
        int dayOneDay = calOne.get(Calendar.DAY_OF_MONTH);
        Calendar calTwo = Calendar.getInstance();
        calTwo.setTimeInMillis(today);
        int dayTwoYear = calTwo.get(Calendar.YEAR);
        int dayTwoMonth = calTwo.get(Calendar.MONTH);
        int dayTwoDay = calTwo.get(Calendar.DAY_OF_MONTH);
        return dayOneYear == dayTwoYear && dayOneMonth == dayTwoMonth && dayTwoDay == dayOneDay;
    }

	/**
	 * Returns 0 for null input or text that does not match DATE_TIME_FORMAT. Parsing uses the
	 * default time zone, and text after the matched pattern is ignored.
	 */
	public static long parseTimeMillis(String time)
	{
		long timeMillis = 0L;
		if (null != time)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, getLocale());
			try
			{
				timeMillis = sdf.parse(time).getTime();
			}
			catch (ParseException e)
			{
				timeMillis = 0L;
			}
		}

		return timeMillis;
	}

	public static String currentDateTime()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat(DATE_TIME_FORMAT, getLocale());
		return f.format(c.getTime());
	}

	/**
	 * Returns the Date itself and yields null rather than 0 when the text does not match
	 * DATE_TIME_FORMAT.
	 */
	public static Date parseDate(String date) {
		Date datetime = null;
		try {
			DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, getLocale());
			datetime = df.parse(date);
		} catch (ParseException e) {
			datetime = null;
		}
		return datetime;
	}

	/**
	 * A null or empty pattern falls back to DATE_TIME_FORMAT. A non-empty but invalid pattern
	 * makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static SimpleDateFormat createDateFormat(String dateFormatPattern) {
		String pattern = dateFormatPattern;
		if (TextUtils.isEmpty(pattern)) {
			pattern = DATE_TIME_FORMAT;
		}
		return new SimpleDateFormat(pattern, getLocale());
	}
    /**
     * parsing {@code timeValue} with the pattern {@code formatPattern}
     */
    public static long parseTimeWithPattern(String formatPattern, String timeValue){
    	long timemillis = 0L;
    	// Stays 0 when either argument is empty or parsing fails. SimpleDateFormat is lenient by
    	// default, so an out-of-range field such as month 13 rolls over into the next year instead
    	// of failing.
    	if(!TextUtils.isEmpty(formatPattern) && !TextUtils.isEmpty(timeValue)){
    		SimpleDateFormat sdf = new SimpleDateFormat(formatPattern, getLocale());
    		try {
    			timemillis = sdf.parse(timeValue).getTime();
    		} catch (ParseException e) {
    			
    		}
    	}
    	return timemillis;
    }
	/**
	 * formatting date as {@code pattern} style
	 */
	public static String formatNow(String pattern){
		String dateFormatPattern = pattern;
		if(TextUtils.isEmpty(dateFormatPattern)){
			dateFormatPattern = DATE_TIME_FORMAT;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern, getLocale());
		// The long is boxed to a Long, which DateFormat.format(Object) accepts as epoch
		// milliseconds.
		return sdf.format(System.currentTimeMillis());
	}

    /**
     * parsing {@code timeValue} with the pattern {@value #DATE_TIME_MILLIS_FORMAT}
     */
    public static long parseTimeMillisFormat(String timeValue){
    	long timemillis = 0L;
    	// The text must include the '.SSS' milliseconds part; text in plain DATE_TIME_FORMAT does
    	// not match and gives 0.
    	if(!TextUtils.isEmpty(timeValue)){
    		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_MILLIS_FORMAT, getLocale());
    		try {
    			timemillis = sdf.parse(timeValue).getTime();
    		} catch (ParseException e) {
    			
    		}
    	}
    	return timemillis;
    }
	/**
	 * format date to string, the format pattern is {@value #DATE_TIME_FORMAT}
	 */
	public static String formatDateTime(long millis){
		return format(DATE_TIME_FORMAT, millis);
	}

    public static String formatDateTimeMillis(long millis){
        return format(DATE_TIME_MILLIS_FORMAT, millis);
    }

    public static String format(String pattern, long millis){
        SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
        return format.format(millis);
    }

    public static String formatCurrentMillis(){
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_MILLIS_FORMAT, getLocale());
        return format.format(System.currentTimeMillis());
    }

    /**
     * Every formatter in this class takes its locale from here. Locale.CHINA is used only when the
     * default is null.
     */
    public static Locale getLocale()
    {
        
        Locale lc = Locale.getDefault();
        if (lc == null)
        {
            lc = Locale.CHINA;
        }
        return lc;
    }
    
    public static int daysBetween(long begin, long end){
    	int days = 0;
    	// Each instant is floored to a multiple of MILLIS_PER_DAY, which is midnight UTC. For
    	// example, a begin of 90,000,000 becomes 86,400,000 and an end of 180,000,000 becomes
    	// 172,800,000, giving 1 day. The result is negative when end precedes begin.
    	long beginMillis = begin - begin % MILLIS_PER_DAY;
    	long endMillis = end - end % MILLIS_PER_DAY;
    	days = (int)((endMillis - beginMillis) / MILLIS_PER_DAY);
    	return days;
    }
    
	/**
	 * 判断当前时间是否在[startTime, endTime]区间
	 */

	public static boolean isWithinRange(long startTime, long endTime) {
		long nowTime = System.currentTimeMillis();
		// Both bounds are inclusive. If startTime is after endTime, the result is always false.
		if (nowTime >= startTime && nowTime <= endTime)
			return true;
		return false;
	}
}

/*
 * Formats, parses and compares times for display. Millisecond durations become "m:ss"-style clock
 * text, clock strings become milliseconds, and epoch millis become date text through
 * SimpleDateFormat patterns. Day, month and week comparisons work on Calendar fields or formatted
 * day strings in the device's default time zone. getServerTime adds a stored offset to the device
 * clock, and getDealDate and compareToNow measure a timestamp against it to produce relative
 * labels. Parsing helpers log errors and return 0 or null instead of throwing.
 */
package com.iflytek.lab.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description: 时间相关工具类
 *
 */

public class DateTimeUtil {

    private final static String TAG = "DateTimeUtil";

    /**
     * Patterns used by getDealDate for today or yesterday, the same year, and other years.
     */
    private static final String HOUR_MINUTE = "HH:mm";
    private static final String MONTH_DAY_HOUR_MINUTE = "MM-dd HH:mm";
    private static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";

    /**
     * 获取当前时间
     * @param format 时间格式
     * @return 格式化后的时间，出错时为null
     */
    public static String getCurrentTimeStr(String format) {
        String timeStr = null;
        try {
            // An invalid pattern throws IllegalArgumentException here, which is caught, so the
            // method returns null.
            SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINA);
            timeStr =sdf.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            Logging.e(TAG,"getCurrentTimeStr error",e);
        }
        return timeStr;
    }
    /**
     *毫秒数转换
     * @param timeLong 毫秒
     */
    public static String longForTime(long timeLong) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Example: 3723000 ms gives 3723 seconds, which becomes 1 hour, 2 minutes and 3 seconds,
        // shown as "1:02:03". Under an hour, 65000 ms gives "01:05".
        long secondsLong = timeLong / 1000;
        long seconds = secondsLong % 60;
        long minutes = (secondsLong/ 60) % 60;
        long hours = secondsLong / 3600;

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    /**
     * 毫秒数转换
     * @param timeInt 毫秒
     */
    public static String stringForTime(int timeInt) {

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Same arithmetic as longForTime but with int milliseconds.
        int totalSeconds = timeInt / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 时间字符串转换毫秒
     * @param def 默认
     */
    public static int timeStringToMillisSafe(String str, int def){
        try {
            // Any exception from parsing, such as a null from split, returns def; most bad input
            // already yields 0 inside timeStringToMills.
            return timeStringToMills(str);
        }catch (Exception e){
            return def;
        }
    }

    /**
     * 时间转换毫秒
     * @param str 时间字符串，如 时:分:秒
     */
    public static int timeStringToMills(String str){
        // The last part is seconds and each earlier part is worth 60 times more: "1:02:03" gives
        // 3600000 + 120000 + 3000 = 3723000, and "90" gives 90000. More than three parts, a
        // non-number or null all give 0.
        if(str!=null) {
            String[] splitTime = str.split(":");
            if(splitTime.length>3){
                return 0;
            }
            int result = 0;
            try {
                for (int i=0;i<splitTime.length;i++) {
                    // Math.pow returns a double, and the compound assignment narrows the sum back
                    // to int.
                    result += Integer.parseInt(splitTime[i]) * Math.pow(60,splitTime.length-i-1)*1000;
                }
                return result;
            }catch (Exception e){
                return 0;
            }
        }
        return 0;
    }
    /**
     * 获取年月日格式
     * @param time      String    输入时间
     * @return long      输出时间
     */
    public static long timeDateToMills(String time) {
    	long date = 0;
        try {
            // Uses the device's default locale and time zone; a parse failure is logged and 0 is
            // returned.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            date = format.parse(time).getTime();
        }catch (Exception e) {
        	Logging.e(TAG,"timeDateToMills error",e);
        }
        return date;
    }

    /**
     * 毫秒转年月日时分秒格式
     * @param time      long    输入时间
     */
    public static String millsToTime(long time ) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(date);
        return dateStr;
    }
    /**
     * 毫秒转年月日
     * @param time      long    输入时间
     */
    public static String millsToNYR(long time ) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(date);
        return dateStr;
    }
    public static String millsToTime(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.CHINA);
        String dateStr = format.format(date);
        return dateStr;
    }

    /**
     * 获取小时格式
     * @param time      String    输入时间
     * @return long      输出时间
     */
    public static long timeToMills(String time) {
    	long date = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // UTC keeps the result a pure offset from the epoch, so "01:00:00" parses to 3600000
            // whatever the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            date = format.parse(time).getTime();
        }catch (Exception e) {
        	Logging.e(TAG,"timeToMills error",e);
        }
        return date;
    }
    /**
     * Format ：yyyy-MM-dd
     * @param date 日期字符串
     * @return Date 解析结果，出错时为null
     */
    public static Date formatDate(String date) {
        Date data = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            data = dateFormat.parse(date);
        } catch (Exception e) {
            Logging.e(TAG,"formatDate error",e);
        }
        return data;
    }
    /**
     * Two timestamps count as the same day when their yyyy-MM-dd strings match in the default time
     * zone.
     */
    public static boolean isSameDay(long millisecond1, long millisecond2) {
        return getDate(millisecond1).equals(getDate(millisecond2));

    }

    private static String getDate(long millisecond) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(new Date(millisecond));
    }

    public static String getTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sf.format(new Date());
    }

    /**
     * 日期差
     * @param date1 2015-01-02
     * @param date2 2013-02-03
     */
    public static int differentDays(Date date1,Date date2) {
        // Returns date2 minus date1 in calendar days, ignoring the time of day. For example, day
        // 365 of a non-leap year to day 1 of the next year adds 365 for the year crossed, then 1 -
        // 365, giving 1.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1= cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if(year1 != year2)   //不同年
        {
            int timeDistance = 0 ;
            for(int i = Math.min(year1, year2) ; i < Math.max(year1, year2) ; i ++)
            {
                // Gregorian rule: a year divisible by 4 is a leap year unless it is a century year
                // not divisible by 400.
                if(i%4==0 && i%100!=0 || i%400==0)    //闰年
                {
                    timeDistance += 366;
                }
                else    //不是闰年
                {
                    timeDistance += 365;
                }
            }
            // The whole years crossed count as positive when date2 is in a later year, and the
            // day-of-year difference is then added.
            return ((year1 < year2 ? timeDistance : -timeDistance) + (day2-day1)) ;
        }
        else    //同一年
        {
             return (day2-day1) ;
        }
    }
    public static int dayGap(long time1,long time2){
        return differentDays(new Date(time1),new Date(time2));
    }
    /**
     * 比较时间是否在一个月上
     * @param   millisecond1 毫秒数
     * @param   millisecond2 毫秒数
     */
    public static boolean isInTheSameMonth(long millisecond1, long millisecond2) {
        int year1 = getYear(millisecond1);
        int month1 = getMonth(millisecond1);
        int year2 = getYear(millisecond2);
        int month2 = getMonth(millisecond2);
        if(year1==year2&&month1==month2){
            return true;
        }
        return false;
    }
    //获取服务器时间
    public static long getServerTime(){
        // Adds a stored offset under the key "time_millis_gap", which defaults to 0, to the device
        // clock.
        return System.currentTimeMillis() + PreferenceUtils.getInstance().getLong("time_millis_gap",0);
    }
    /**
     * 获取年份，现在是多少年
     * @param   millisecond 毫秒数
     */
    private static int getYear(long millisecond){
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(millisecond);
        return ca.get(Calendar.YEAR);
    }
    /**
     * 获取年月
     * @param   millisecond 毫秒数
     */
    private static int getMonth(long millisecond){
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(millisecond);
        // Calendar.MONTH is zero-based, which is harmless here because it is only compared.
        return ca.get(Calendar.MONTH);
    }
    /**
     * 获取天
     * @param   millisecond 毫秒数
     */
    private static int getDay(long millisecond){
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(millisecond);
        return ca.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * @param date
     */
    public static String getDealDate(Long date) {
        // Formats relative to getServerTime. In the same year and month with an earlier or equal
        // day, a difference of 0 gives "今天" plus HH:mm, and 1 gives "昨天" plus HH:mm. Any other day
        // in the same year gives MM-dd HH:mm, and another year gives the full yyyy-MM-dd HH:mm.
        StringBuilder bu=new StringBuilder();
            long nowDate=getServerTime();
            if(getYear(nowDate)==getYear(date)){

                    if(getMonth(nowDate)==getMonth(date) && getDay(nowDate)>=getDay(date)){
                        switch (getDay(nowDate)-getDay(date)){
                            case 0:
                                bu.append("今天").append(millsToTime(date,HOUR_MINUTE));
                                break;
                            case 1:
                                bu.append("昨天").append(millsToTime(date,HOUR_MINUTE));
                                break;
                            default:
                                bu.append(millsToTime(date, MONTH_DAY_HOUR_MINUTE));
                        }
                    }else{
                        bu.append(millsToTime(date,MONTH_DAY_HOUR_MINUTE));
                    }

            }else{
                bu.append(millsToTime(date,YEAR_MONTH_DAY_HOUR_MINUTE));
            }
        return bu.toString();
    }
    /**
     * 判断是否与今天同一周
     *
     * @param date1 毫秒数
     * @return 是否同一周
     */
    private static boolean isSameWeekWithToday(long date1) {
        Date d1 = new Date(date1);
        Date d2 =new Date(System.currentTimeMillis()) ;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d2);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d1);
        // Only WEEK_OF_YEAR is compared, and the week number depends on the default locale's first
        // day of the week.
        int w2=cal1.get(Calendar.WEEK_OF_YEAR);
        int w1=cal2.get(Calendar.WEEK_OF_YEAR);
        return w2==w1;
    }
    /**
     * The checks run from narrowest to widest and the first match wins, so a timestamp from today
     * returns "今天" even though it is also in the same week and month.
     */
    public static String compareToNow(long date){
        long curTime=getServerTime();
        if(isSameDay(date,curTime)){
            return "今天";
        }else if(isSameWeekWithToday(date)){
            return "一周内";
        }else if(isInTheSameMonth(date,curTime)){
            return "一个月内";
        }
        return "更早";
    }
}

/*
 * Converts between epoch milliseconds, Date objects and date strings, and compares instants by
 * calendar day. Most methods create a new SimpleDateFormat on each call with the locale picked by
 * getAvailableLocale, and several fall back to DATE_FORMAT when the pattern is empty. Parse
 * failures are swallowed and reported as 0 or null instead of being thrown. getBaseFormatOutput
 * uses Locale.CHINESE instead, and format(String) renders dates as Chinese month and day text.
 */
package com.iflytek.ys.core.util.common;

import android.text.TextUtils;

import com.iflytek.ys.core.util.log.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间帮助类。
 * 
 */
public final class DateTimeUtils {

    private static final String TAG = "DateTimeUtils";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_WITHOUT_SECONDS = "yyyy-MM-dd HH:mm";

    public static final String DATE_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 86,400,000 ms. getDayInterval relies on it and assumes every day has exactly this length.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;

    public int lengthOfDay() {
        return DAY_MILLIS;
    }

    /**
     * 是否与当前时间为同一天
     * 
     * @param lastTime 上次时间
     */
    public static boolean isOneDay(long lastTime) {
        // Compares against the current clock, so for a fixed lastTime the answer changes at local
        // midnight.
        return isOneDay(System.currentTimeMillis(), lastTime);
    }

    /**
     * 两个时间是否为同一天
     * 
     * @param refer 参考时间
     * @param refered 参照时间
     */
    public static boolean isOneDay(long refer, long refered) {
        boolean isOneDay = false;
        // Uses the default time zone and calendar. Two instants count as one day only when their
        // local year, month and day fields all match, so 23:59 and 00:01 are on different days
        // even though they are two minutes apart.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(refer);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(refered);
        int yearLast = calendar.get(Calendar.YEAR);
        int monthLast = calendar.get(Calendar.MONTH);
        int dayLast = calendar.get(Calendar.DAY_OF_MONTH);
        isOneDay = (year == yearLast) && (month == monthLast) && (dayLast == day);
        return isOneDay;
    }

    public static long getDateTime(String time) {
        // Null returns 0. A string that fails to parse also returns 0 because the exception is
        // swallowed, so this result cannot be told apart from the epoch itself.
        if (time == null) {
            return 0;
        }

        long toMillis = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, getAvailableLocale());

            toMillis = format.parse(time).getTime();
        }
        catch (Exception e) {

        }
        return toMillis;
    }

    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, getAvailableLocale());
        return format.format(calendar.getTime());
    }

    /**
     * There is no null guard here: a null time makes parse throw, and the catch turns that into a
     * null result.
     */
    public static Date getDate(String time) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, getAvailableLocale());
            date = format.parse(time);
        }
        catch (Exception e) {

        }
        return date;
    }

    /**
     * An empty or null pattern falls back to DATE_FORMAT, and a new instance is returned on every
     * call.
     */
    public static SimpleDateFormat obtainSimpleDateFormat(String dateFormat) {
        String formatString = dateFormat;
        if (TextUtils.isEmpty(formatString)) {
            formatString = DATE_FORMAT;
        }

        return new SimpleDateFormat(formatString, getAvailableLocale());
    }

    public static long getSimpleDateFormatTime(String dateFormat, String time) {
        if (TextUtils.isEmpty(dateFormat) || TextUtils.isEmpty(time)) {
            return 0;
        }
        long toMillis = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, getAvailableLocale());

            toMillis = format.parse(time).getTime();
        }
        catch (Exception e) {

        }
        return toMillis;
    }

    /**
     * Formats the current time. Passing a long works because DateFormat.format(Object) accepts a
     * Number as milliseconds.
     */
    public static String getSimpleDateFormatTime(String dateFormat) {
        String formatString = dateFormat;
        if (TextUtils.isEmpty(formatString)) {
            formatString = DATE_FORMAT;
        }
        SimpleDateFormat format = new SimpleDateFormat(formatString, getAvailableLocale());
        return format.format(System.currentTimeMillis());
    }

    public static long getSimpleDateMillisFormatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        long toMillis = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_MILLIS_FORMAT, getAvailableLocale());

            toMillis = format.parse(time).getTime();
        }
        catch (Exception e) {

        }
        return toMillis;
    }

    public static String getSimpleDateFormatTime(long millis) {
        return getSimpleDateFormatTime(DATE_FORMAT, millis);
    }

    public static String getSimpleDataWithoutSeconds(long millis) {
        return getSimpleDateFormatTime(DATE_FORMAT_WITHOUT_SECONDS, millis);
    }

    /**
     * There is no empty-pattern fallback here. A null pattern throws NullPointerException and an
     * invalid one throws IllegalArgumentException, and both reach callers of the two wrappers
     * above.
     */
    public static String getSimpleDateFormatTime(String dateFormat, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, getAvailableLocale());
        return format.format(millis);
    }

    public static int getDayInterval(long first, long second) {
        // Truncates each instant to a multiple of DAY_MILLIS, which is midnight UTC rather than
        // local midnight. For example, 1.5 days and 3.2 days truncate to 1 and 3 days, giving 2.
        // The result is negative when second is earlier than first.
        long firstStart = first - (first % DAY_MILLIS);
        long secondStart = second - (second % DAY_MILLIS);
        return (int) ((secondStart - firstStart) / DAY_MILLIS);
    }

    public static boolean checkTime(long before, long after) {
        long current = System.currentTimeMillis();
        // Both bounds are inclusive. If before is greater than after, the result is always false.
        return (current >= before) && (current <= after);
    }

    public static Locale getAvailableLocale() {
        // Kept when the available-locale list is empty or fetching it throws.
        Locale locale = Locale.getDefault();

        try {
            Locale[] locales = Locale.getAvailableLocales();
            if (locales != null && locales.length > 0) {
                for (int index = 0; index < locales.length; index++) {
                    // Takes the first array entry that equals China, Taiwan, US or UK. Both checks
                    // run in the same pass, so the winner depends on the platform's array order,
                    // not on any preference between the four.
                    if (locales[index].equals(Locale.CHINA) || locales[index].equals(Locale.TAIWAN)) {
                        locale = locales[index];
                        break;
                    }
                    if (locales[index].equals(Locale.US) || locales[index].equals(Locale.UK)) {
                        locale = locales[index];
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            Logging.e(TAG, "", e);
        }
        return locale;
    }

    public static String getBaseFormatOutput(String pattern, long dateValue) {
        String result = null;
        try {
            Date date = new Date(dateValue);
            // Uses Locale.CHINESE directly instead of getAvailableLocale. An invalid pattern is
            // logged and null is returned.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINESE);
            result = formatter.format(date);
        }
        catch (Exception exception) {
            Logging.e(TAG, "getBaseFormatOutput()", exception);
        }
        return result;
    }

    public static String getFormatDate(long dateValue) {
        return getBaseFormatOutput(DATE_FORMAT, dateValue);
    }

    public static String getMorningFormatDate(long dateValue) {
        return getBaseFormatOutput("MM/dd", dateValue);
    }

    public static String format(int duration) {
        // Turns milliseconds into mm:ss; for example, 125000 gives minute 2 and second 5, so
        // "02:05". Minutes are not capped, so 6000000 gives "100:00".
        int minute = duration / 1000 / 60;
        int second = duration / 1000 - minute * 60;
        String durationString = "";

        if (minute < 10) {
            durationString = durationString + "0";
        }
        durationString += minute + ":";

        if (second < 10) {
            durationString += "0";
        }
        durationString += second;

        return durationString;
    }

    public static String format(String originDate) {
        // Any input that matches neither branch, null included, is returned unchanged.
        String destinationDate = originDate;
        try {
            // A string with a hyphen after position 0 is read as a date. Hyphens become slashes so
            // that the deprecated Date.parse can read it, turning yyyy-MM-dd into yyyy/MM/dd.
            if (null != originDate && originDate.indexOf('-') > 0) {
                originDate = originDate.replace("-", "/");
                Date date = new Date(Date.parse(originDate));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the +1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                // The year is omitted when it equals the current year, giving month月day日.
                // Otherwise the result is year年month月day日.
                if (year == currentYear) {
                    destinationDate = month + "月" + day + "日";
                } else {
                    destinationDate = year + "年" + month + "月" + day + "日";
                }
            } else if (null != originDate && originDate.length() == 8) {
                String year = originDate.substring(0, 4);
                String month = originDate.substring(4, 6);
                String day = originDate.substring(6, 8);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                if (Integer.parseInt(year) == currentYear) {
                    destinationDate = month + "月" + day + "日";
                } else {
                    destinationDate = year + "年" + month + "月" + day + "日";
                }
            }
        } catch (Exception e) {
            Logging.w(TAG, "format date: " + originDate + " error", e);
            destinationDate = originDate;
        }
        return destinationDate;
    }

    /**
     * 
     * 获取格式化后的date字符串
     * 
     * @param date
     * @param fmt
     *            模式字符串
     * @return String
     */
    public static String fmtDateToStr(Date date, String fmt) {
        // An empty pattern falls back to DATE_FORMAT. A null date gives an empty string, and an
        // invalid pattern is logged and also gives an empty string.
        fmt = (StringUtils.isEmpty(fmt)) ? DATE_FORMAT : fmt;
        try {
            return (date == null) ? "" : new SimpleDateFormat(fmt, getAvailableLocale()).format(date);
        } catch (Exception e) {
            Logging.e(TAG, "fmtDateToStr() error happened", e);
            return "";
        }
    }

    /**
     * 
     * 获取格式化后的date字符串
     * 
     * @param timeInMillis
     *            time in millisecond
     * @param fmt
     *            模式字符串
     * @return String
     */
    public static String fmtDateToStr(long timeInMillis, String fmt) {
        return fmtDateToStr(new Date(timeInMillis), fmt);
    }
}

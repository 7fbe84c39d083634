package com.valralin.bxt.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valralin.bxt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Methods for handling date and time.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    private static final String TAG = LogUtils.makeLogTag(DateUtil.class);
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60000 = 2,592,000,000. The product is above
     * Integer.MAX_VALUE, so the long literal on the last factor is required.
     */
    public static final long MONTH_MILLS = 30 * 24 * 60 * 60000L;

    /**
     * Get time(String type) from milliseconds.
     *
     * @param format time format.
     * @param millis milliseconds.
     * @return time string that fits in with format.
     */
    public static String getTimeFromMills(String format, long millis) {
        // A new formatter is built on every call, so no instance is shared between threads. It
        // formats in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(millis));
    }

    /**
     * Get the time of specified locale.
     *
     * @param format time format.
     * @param millis milliseconds.
     * @param locale locale.
     * @return time string that fits in with format and locale.
     */
    public static String getTimeFromMillsWithLocale(String format, long millis, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(new Date(millis));
    }

    /**
     * Convert String time to milliseconds.
     *
     * @param format time format.
     * @param time time that fits in format.
     * @return milliseconds. if it is failed, it will return -1.
     */
    public static long getMillsFromDateStr(String format, String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Stays -1 when parsing fails. Callers that pass the result on to formatting then print
        // the instant 1 ms before the epoch in the default zone instead of failing.
        long millis = -1;
        try {
            // SimpleDateFormat is lenient by default, so "20240230" parses as 2024-03-01 rather
            // than throwing.
            Date date = sdf.parse(time);
            millis = date.getTime();
        } catch (ParseException ignored) {
        }
        return millis;
    }

    /**
     * Get current time replaced with current milliseconds.
     *
     * @return time(yyyyMMddHHmmss)
     */
    public static String getCurrentYMDHMS() {
        return getTimeFromMills("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * Get current time replaced with current milliseconds.
     *
     * @return time(yyyyMMdd)
     */
    public static String getCurrentYMD() {
        return getTimeFromMills("yyyyMMdd", System.currentTimeMillis());
    }

    /**
     * Get current time replaced with current milliseconds.
     *
     * @return time(yyyyMM)
     */
    public static String getCurrentYM() {
        return getTimeFromMills("yyyyMM", System.currentTimeMillis());
    }

    /**
     * Convert yyyyMMdd form of String to yyyy.MM.dd form.
     *
     * @param origin time(yyyyMMdd)
     * @return time(yyyy.MM.dd)
     */
    public static String getYMDWithDot(String origin) {
        // Needs at least 8 characters, or substring throws StringIndexOutOfBoundsException.
        // Characters past the 8th are ignored and digits are not checked: "20240315" gives
        // "2024.03.15".
        String year = origin.substring(0, 4);
        String month = origin.substring(4, 6);
        String day = origin.substring(6, 8);
        return year + "." + month + "." + day;
    }

    /**
     * Convert milliseconds to yyyy.MM.dd form.
     *
     * @param millis milliseconds.
     * @return time(yyyy.MM.dd)
     */
    public static String getYMDWithDot(long millis) {
        return getTimeFromMills("yyyy.MM.dd", millis);

    }

    /**
     * Convert String time(yyyyMMddHHmmss) to yyyy-MM-dd HH:mm:ss form
     *
     * @param origin String time
     * @return time with form
     */
    public static String getYMDHMSWithDash(String origin) {
        // The round trip through milliseconds normalizes out-of-range fields through the lenient
        // parse. Unparsable input is formatted from -1.
        long mills = getMillsFromDateStr("yyyyMMddHHmmss", origin);
        return getTimeFromMills("yyyy-MM-dd HH:mm:ss", mills);
    }

    /**
     * Convert milliseconds to yyyy-MM-dd HH:mm:ss form
     *
     * @param origin milliseconds
     * @return time with form
     */
    public static String getYMDHMSWithDash(long origin) {
        return getTimeFromMills("yyyy-MM-dd HH:mm:ss", origin);
    }

    /**
     * Convert String time(yyyyMMdd...) to yyyy-MM-dd form
     *
     * @param origin String time
     * @return time with form
     */
    public static String getYMDWithDash(String origin) {
        // Same slicing rule as the dotted overload: "20240315093000" gives "2024-03-15".
        String year = origin.substring(0, 4);
        String month = origin.substring(4, 6);
        String day = origin.substring(6, 8);
        return year + "-" + month + "-" + day;
    }

    /**
     * Convert milliseconds to MM/dd form
     *
     * @param origin milliseconds
     * @return time with form
     */
    public static String getMonthDayWithSlush(long origin) {
        return getTimeFromMills("MM/dd", origin);
    }

    /**
     * Convert milliseconds to yyyy form
     *
     * @param origin milliseconds
     * @return time with form
     */
    public static String getYearFromMills(long origin) {
        return getTimeFromMills("yyyy", origin);
    }

    /**
     * Get date with the localized year-month-day pattern.
     *
     * @param context application context.
     * @param date String time(yyyyMMdd).
     * @return date string with the localized pattern.
     */
    public static String getYMDWithLocale(Context context, String date) {
        long date2 = getMillsFromDateStr("yyyyMMdd", date);
        return getTimeFromMills(context.getString(R.string.date_pattern_yyyy_mm_dd), date2);
    }

    /**
     * Get date and weekday with the localized pattern.
     *
     * @param context application context.
     * @param date String time(yyyyMMdd).
     * @return date and weekday string with the localized pattern.
     */
    public static String getYMDWeekWithLocale(Context context, String date) {
        // The weekday pattern string takes two format arguments: the localized date, then the
        // weekday name.
        return context.getString(R.string.date_pattern_yyyy_mm_dd_week, getYMDWithLocale(context, date), getWeekStr(context,
                getWeek(date)));
    }

    /**
     * Get date with the localized month-day pattern.
     *
     * @param context application context.
     * @param date String time(yyyyMMdd).
     * @return date string with the localized pattern.
     */
    public static String getMDWithLocale(Context context, String date) {
        return getTimeFromMills(context.getString(R.string.date_pattern_mm_dd), getMillsFromDateStr("yyyyMMdd", date));
    }

    /**
     * Get month-day and weekday with the localized pattern.
     *
     * @param context application context.
     * @param date String time(yyyyMMdd).
     * @return month-day and weekday string with the localized pattern.
     */
    public static String getMDWeekWithLocale(Context context, String date) {
        return context.getString(R.string.date_pattern_mm_dd_week, getMDWithLocale(context, date), getWeekStr(
                context, getWeek(date)));
    }


    /**
     * Get date and time with the localized pattern, using lowercase am/pm markers.
     *
     * @param context application context.
     * @param date String time(yyyyMMddHHmmss).
     * @return time string with the localized pattern.
     */
    public static String getYMDHMSAWithLocale(Context context, String date) {
        String ret;
        long date2 = getMillsFromDateStr("yyyyMMddHHmmss", date);
        // Locale.US is used so the am/pm marker comes out as "AM" or "PM", which the next line
        // lowercases. Under another locale the marker text could differ and the replace would not
        // match.
        ret = getTimeFromMillsWithLocale(context.getString(R.string.date_pattern_yyyy_mm_dd_hh_mm_a), date2, Locale.US);

        ret = ret.replace("AM", "am").replace("PM", "pm");

        return ret;
    }

    public static String getAHMWithLocale(Context context, String date) {
        String ret;
        // Only the first 12 characters (yyyyMMddHHmm) are parsed, so seconds are dropped and the
        // input must hold at least 12 characters. The am/pm marker follows the locale from
        // LocaleUtil.
        long date2 = getMillsFromDateStr("yyyyMMddHHmm", date.substring(0, 12));

        ret = getTimeFromMillsWithLocale(context.getString(R.string.date_pattern_a_hh_mm), date2, LocaleUtil.getBxtLocale(context));

        return ret;
    }

    /**
     * Convert integer weak value to String with locale.
     *
     * @param context application context.
     * @param week integer weak value.
     * @return weak string with specified format. e.g. 수
     */
    public static String getWeekStr(Context context, int week) {
        String ret = null;
        // Takes Calendar.DAY_OF_WEEK values, 1 = Sunday through 7 = Saturday. Any other value
        // returns null.
        switch (week) {
            case Calendar.SUNDAY:
                ret = context.getString(R.string.sun);
                break;
            case Calendar.MONDAY:
                ret = context.getString(R.string.mon);
                break;
            case Calendar.TUESDAY:
                ret = context.getString(R.string.tue);
                break;
            case Calendar.WEDNESDAY:
                ret = context.getString(R.string.wed);
                break;
            case Calendar.THURSDAY:
                ret = context.getString(R.string.thu);
                break;
            case Calendar.FRIDAY:
                ret = context.getString(R.string.fri);
                break;
            case Calendar.SATURDAY:
                ret = context.getString(R.string.sat);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * if the hour is earlier than 5, it will return the date of just before day.
     *
     * @param origin time to be converted.
     * @return converted time
     */
    public static String getProperDate( String origin ){
        String ret;
        String date = origin.substring(0, 8);
        // Characters 8–10 must be the two-digit hour. Hours 00–04 count as the previous day:
        // "2024031503" gives "20240314", and "2024031505" gives "20240315".
        String time = origin.substring(8, 10);
        int hour = Integer.parseInt( time );
        if( hour < 5 ){
            ret = decDate( date, 1 );
        }else{
            ret = date;
        }

        return ret;
    }

    /**
     * decrease the date using input and change it into proper form.
     *
     * @param origin need to be converted.
     * @param day need to be decreased
     * @return converted date in yyyyMMdd form
     */
    public static String decDate( String origin, int day ){
        long date = getMillsFromDateStr("yyyyMMdd", origin);
        // Calendar steps back whole calendar days, so days that are 23 or 25 hours long are
        // counted as one day each.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.add(Calendar.DAY_OF_MONTH, -day);
        return getTimeFromMills("yyyyMMdd", cal.getTimeInMillis());
    }

    public static String incMonth(String origin, int month)throws ParseException{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(origin));
        // Calendar.add carries into the year: ("202412", 1) gives "202501", and negative values
        // move backwards.
        cal.add(Calendar.MONTH, month);

        return sdf.format( cal.getTime() );
    }

    /**
     * get difference in months between date1 and date2.
     *
     * @param date1 in yyyyMM form
     * @param date2 in yyyyMM form
     * @return number of months from date1 to date2
     */
    public static long getMonthDiff( String date1, String date2 ){
        // Pure arithmetic: (y2 − y1) × 12 + m2 − m1. From "202311" to "202402" this is 12 + 2 − 11
        // = 3. The result is negative when date2 is earlier.
        return ( Integer.valueOf( date2.substring( 0, 4 ) ) - Integer.valueOf( date1.substring( 0, 4 ) ) )*12
                + Integer.valueOf( date2.substring( 4, 6 ) ) - Integer.valueOf( date1.substring( 4, 6 ) );
    }

    /**
     * get difference between date1 and date2.
     *
     * @param date1 in yyyyMMdd form
     * @param date2 in yyyyMMdd form
     * @return number of days from date1 to date2
     */
    public static long getDateDiff( String date1, String date2 ){
        long timeFrom = getMillsFromDateStr("yyyyMMdd", date1);
        long currTime = getMillsFromDateStr("yyyyMMdd", date2);
        float nTime;

        // Millisecond difference divided by 86,400,000, then rounded to the nearest whole day.
        // "20240301" to "20240315" gives 14, and the result is negative when date2 is
        // earlier.
        nTime = (currTime - timeFrom);
        nTime = (nTime / (24 * 60 * 60000));

        return Math.round(nTime);
    }

    /**
     * get weak int from string.
     *
     * @param origin time need to be converted.
     * @return Calendar.DAY_OF_WEEK value.
     */
    public static int getWeek( String origin ){
        // Calendar.getInstance uses the same default zone as the parse, so the weekday belongs to
        // the parsed date.
        Calendar cal = Calendar.getInstance();
        Date date = new Date(getMillsFromDateStr("yyyyMMdd", origin));
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * get Calendar from origin string
     *
     * @param origin date form
     * @return calendar
     */
    public static Calendar getCalendar(String origin )throws Exception{
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Only the first 8 characters are used. A shorter string or a bad date throws to the
        // caller.
        Date date = format.parse(origin.substring(0,8));
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal;
    }

    public static String getDayDiffCurrent(Context context, String planDate) {
        // Days from planDate to today. Today and any future date (diff < 1) give date_diff_0.
        // Larger gaps are bucketed by integer division: 45 days gives "1" + date_diff_4.
        long diff = getDateDiff(planDate.substring(0, 8), getCurrentYMD());
        String strDate = "";
        if(diff < 1) {
            strDate = context.getString(R.string.date_diff_0);
        }else if(diff < 2) {
            strDate = context.getString(R.string.date_diff_1);
        }else if(diff < 7) {
            strDate = diff + context.getString(R.string.date_diff_2);
        }else if(diff < 30) {
            strDate = diff/7 + context.getString(R.string.date_diff_3);
        }else if(diff < 365) {
            strDate = diff/30 + context.getString(R.string.date_diff_4);
        }else if(diff < 36500) {
            strDate = diff/365 + context.getString(R.string.date_diff_5);
        }else if(diff < 365000) {
            strDate = diff/36500 + context.getString(R.string.date_diff_6);
        }else {
            // This fallback goes through the String overload, so planDate needs at least 8
            // characters here too.
            strDate = getYMDWithDot(planDate);
        }
        return strDate;
    }

    public static int getAge(String origin)throws Exception{
        Calendar cal = getCalendar(origin);
        // Counts current year minus birth year plus one and ignores month and day. Born "19901231"
        // and checked during 2024 gives 35.
        int age = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR) + 1;
        return age;
    }
}

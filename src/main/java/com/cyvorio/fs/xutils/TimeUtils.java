/*
 * Formats millisecond timestamps for display, using the default time zone and locale. formatTime
 * wraps SimpleDateFormat. The relative formatters compare the timestamp's year, month and day with
 * the current time to choose a pattern, and formatRelativeDay also appends the Chinese weekday
 * name from getWeekdayName. isSameDay applies the same calendar-field comparison to two given
 * timestamps.
 */
package com.cyvorio.fs.xutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 根据时间戳和日期时间格式返回时间
     */
    public static String formatTime(long timeStamp, String dateFormat) {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String formatStr = formatter.format(new Date(timeStamp));
        return formatStr;
    }

    /**
     * 是否是同一天
     */
    public static boolean isSameDay(long date1, long date2) {
        boolean isSameDay = false;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(date1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(date2));
        // Compares calendar fields instead of dividing by 86400000 ms, so days follow the local
        // time zone: 23:59 and 00:01 on the next day give false.
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            if (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
                if (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
                        .get(Calendar.DAY_OF_MONTH)) {
                    isSameDay = true;
                }
            }
        }
        return isSameDay;
    }

    /**
     * 根据时间戳返回星期几
     */
    public static String getWeekdayName(long date) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(date));
        String weekName = "";
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), and all seven values map to a name
        // below.
        int weekday = calendar1.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.SATURDAY) {
            weekName = "星期六";
        } else if (weekday == Calendar.SUNDAY) {
            weekName = "星期日";
        } else if (weekday == Calendar.MONDAY) {
            weekName = "星期一";
        } else if (weekday == Calendar.TUESDAY) {
            weekName = "星期二";
        } else if (weekday == Calendar.WEDNESDAY) {
            weekName = "星期三";
        } else if (weekday == Calendar.THURSDAY) {
            weekName = "星期四";
        } else if (weekday == Calendar.FRIDAY) {
            weekName = "星期五";
        }
        return weekName;
    }

    /**
     * 返回固定时间格式
     */
    public static String formatRelativeDay(long date) {
        long currentTime = System.currentTimeMillis();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(currentTime));
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(new Date(date));

        if (calendar1.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)) {
            if (calendar1.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH)) {
                if (calendar1.get(Calendar.DAY_OF_MONTH) == newCalendar
                        .get(Calendar.DAY_OF_MONTH)) {
                    return "今天    " + getWeekdayName(date);
                } else if (calendar1.get(Calendar.DAY_OF_MONTH) - 1 == newCalendar
                        .get(Calendar.DAY_OF_MONTH)) {
                    return " 昨天    " + getWeekdayName(date);
                } else {
                    return formatTime(date, "MM月dd日") + " "  + getWeekdayName(date);
                }
            } else {
                return formatTime(date, "MM月dd日") + "    " + getWeekdayName(date);
            }
        } else {
            // Only this other-year form includes hours and minutes.
            return formatTime(date, "yyyy年MM月dd日 HH:mm") + "    " + getWeekdayName(date);
        }
    }

    /**
     * 根据时间戳返回时间显示内容
     */
    public static String formatShortTime(long date) {
        long currentTime = System.currentTimeMillis();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(currentTime));

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(new Date(date));

        if (calendar1.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)) {
            if (calendar1.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH)) {
                if (calendar1.get(Calendar.DAY_OF_MONTH) == newCalendar
                        .get(Calendar.DAY_OF_MONTH)) {
                    // The same day shows only the time, such as 14:05. Other days this year show
                    // month/day plus time, such as 03/07 14:05. Other years show only
                    // year/month/day.
                    return formatTime(date, "HH:mm");
                } else {
                    return formatTime(date, "MM/dd HH:mm");
                }
            } else {
                return formatTime(date, "MM/dd HH:mm");
            }
        } else {
            return formatTime(date, "yyyy/MM/dd");
        }
    }

}

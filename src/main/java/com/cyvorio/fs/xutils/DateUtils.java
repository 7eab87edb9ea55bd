/*
 * Turns timestamps into display strings, mostly with Chinese day labels such as 今天, 明天, 昨天 or
 * weekday names, and compares dates given as strings. The relative formatters pick a label by
 * testing, in order, the same day, an adjacent day, the last seven days and the same year against
 * the current time or a given start. Several methods accept seconds or milliseconds and treat any
 * value of at least 1000000000000 as milliseconds, dividing it by 1000. Day tests compare Calendar
 * fields in the default time zone, and the shared static formats use the default locale.
 */
package com.cyvorio.fs.xutils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private static final String[] WEEKDAY_NAMES = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    private static SimpleDateFormat dayStartFormat = new SimpleDateFormat("MM-dd 00:00:00", Locale.getDefault());
    private static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

    public DateUtils() {
    }

    public static String formatDate(long millis) {
        return yearMonthDayFormat.format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return chineseDateTimeFormat.format(new Date(millis));
    }

    /**
     * Both in seconds. Gives "今天", "明天" or "MM月dd日" for the deadline's day as seen from now,
     * followed by " HH:mm" when withTime is set; for example "明天 22:00".
     */
    public static String formatDeadline(long deadline, long now, boolean withTime) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(deadline * 1000);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now * 1000);
        String date;
        if (isSameDay(today, day)) {
            date = "今天";
        } else {
            // Moving today one day ahead makes the second check test for tomorrow; any other day
            // falls back to the MM月dd日 form.
            today.add(Calendar.DATE, 1);
            date = isSameDay(today, day) ? "明天" : monthDayFormat.format(day.getTime());
        }
        return withTime ? date + " " + hourMinuteFormat.format(day.getTime()) : date;
    }

    /**
     * Takes seconds, unlike formatDate, and multiplies by 1000 before formatting.
     */
    public static String formatDateWithSeconds(long seconds) {
        return chineseDateFormat.format(new Date(seconds * 1000));
    }

    /**
     * Builds a new formatter on each call, so any pattern can be passed.
     */
    public static final String formatMillis(long millis, String pattern) {
        return (new SimpleDateFormat(pattern, Locale.getDefault())).format(new Date(millis));
    }

    /**
     * Takes milliseconds; a Sunday gives index 0, which is 星期日.
     */
    public static final  String weekdayName(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        StringBuffer buffer = new StringBuffer();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return WEEKDAY_NAMES[dayOfWeek - 1];
    }

    /**
     * Negative input gives an empty string. The first matching test wins: under five minutes gives
     * 刚刚, then today gives HH:mm, yesterday 昨天 HH:mm, under 604800 seconds (seven days) the
     * weekday and time, the same year MM月dd日 HH:mm, and anything else the full year form.
     */
    public static String formatRelativeTime(long time) {
        if (time < 0L) {
            return "";
        } else {
            // For example, 1700000000000 is taken as milliseconds and becomes 1700000000 seconds;
            // smaller values are already seconds.
            if (time >= 1000000000000L) {
                time /= 1000;
            }

            StringBuffer buffer = new StringBuffer();
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time * 1000));
            // Only the difference is tested, so any future time also gives 刚刚.
            if(isWithinFiveMinutes(nowTime, calendar)) {
                buffer.append("刚刚");
            } else {
                if(isSameDay(nowTime, calendar)) {
                    buffer.append(formatMillis(time * 1000, "HH:mm"));
                } else if(isYesterday(nowTime, calendar)) {
                    buffer.append("昨天 " + formatMillis(time * 1000, "HH:mm"));
                } else {
                    // Whole seconds back from the current time; today and yesterday were handled
                    // above.
                    long elapsed = System.currentTimeMillis() / 1000L - time;
                    if(elapsed < 604800L) {
                        buffer.append(weekdayName(time * 1000) + " " + formatMillis(time * 1000, "HH:mm"));
                    } else if(isSameYear(nowTime, calendar)) {
                        buffer.append(formatMillis(time * 1000, "MM月dd日 HH:mm"));
                    } else {
                        buffer.append(formatMillis(time * 1000, "yyyy年MM月dd日 HH:mm"));
                    }
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Follows the same tests as formatRelativeTime without the five-minute case and without times,
     * except that today shows HH:mm. A future day after today has a negative elapsed value, so it
     * shows a weekday.
     */
    public static String formatRelativeDay(long time) {
        if (time < 0L) {
            return "";
        } else {
            if (time >= 1000000000000L) {
                time /= 1000;
            }

            StringBuffer buffer = new StringBuffer();
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time * 1000));
            if(!isSameDay(nowTime, calendar)) {
                if(isYesterday(nowTime, calendar)) {
                    buffer.append("昨天");
                } else {
                    long elapsed = System.currentTimeMillis() / 1000L - time;
                    if(elapsed < 604800L) {
                        buffer.append(weekdayName(time * 1000));
                    } else if(isSameYear(nowTime, calendar)) {
                        buffer.append(formatMillis(time * 1000, "MM月dd日"));
                    } else {
                        buffer.append(formatMillis(time * 1000, "yyyy年MM月dd日"));
                    }
                }
            } else {
                buffer.append(formatMillis(time * 1000, "HH:mm"));
            }

            return buffer.toString();
        }
    }

    /**
     * Labels timestamp by its day relative to startStamp's day, not to the current time; both may
     * be seconds or milliseconds. A startStamp of zero or less skips the today, tomorrow and
     * yesterday labels and gives MM月dd日, then the weekday when weekflag is set, then HH:mm.
     */
    public static String formatSessionTime(long timestamp, long startStamp, boolean weekflag) {
        if(timestamp >= 1000000000000L) {
            timestamp /= 1000;
        }

        if(startStamp >= 1000000000000L) {
            startStamp /= 1000;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startStamp * 1000));
        Date date = new Date(timestamp * 1000);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        StringBuffer buffer = new StringBuffer();
        if(startStamp > 0L && isSameDay(calendar, target)) {
            buffer.append("今天 ");
            buffer.append(hourMinuteFormat.format(date));
        } else if(startStamp > 0L && isTomorrow(calendar, target)) {
            buffer.append("明天 ");
            buffer.append(hourMinuteFormat.format(date));
        } else if(startStamp > 0L && isYesterday(calendar, target)) {
            buffer.append("昨天 ");
            buffer.append(hourMinuteFormat.format(date));
        } else {
            buffer.append(monthDayFormat.format(date));
            buffer.append(" ");
            if(weekflag) {
                try {
                    // DAY_OF_WEEK minus one falls in 0..6; if the lookup throws anyway, the
                    // weekday is simply left out.
                    buffer.append(WEEKDAY_NAMES[target.get(Calendar.DAY_OF_WEEK) - 1]);
                } catch (Exception e) {
                    ;
                }

                buffer.append(" ");
            }

            buffer.append(hourMinuteFormat.format(date));
        }

        return buffer.toString();
    }

    /**
     * Takes milliseconds only, with no seconds conversion. Within the current month it gives 今天 or
     * 昨天 with the weekday. Other days of the current year give MM月dd日 with the weekday, and other
     * years give the full date with the weekday.
     */
    public static String formatChatTime(long time) {
        long now = System.currentTimeMillis();
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date(now));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return nowTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)?(nowTime.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)?(nowTime.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)?"今天    " + weekdayName(time):(nowTime.get(Calendar.DAY_OF_MONTH) - 1 == calendar.get(Calendar.DAY_OF_MONTH)?" 昨天    " + weekdayName(time):formatMillis(time, "MM月dd日") + " " + weekdayName(time))):formatMillis(time, "MM月dd日") + "    " + weekdayName(time)): formatMillis(time, "yyyy年MM月dd日") + "    " + weekdayName(time);
    }

    /**
     * Takes milliseconds: today gives HH:mm, other days of the current year MM/dd HH:mm, and other
     * years yyyy/MM/dd with no time.
     */
    public static String formatShortTime(long time) {
        long now = System.currentTimeMillis();
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date(now));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return nowTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)?(nowTime.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)?(nowTime.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)? formatMillis(time, "HH:mm"):formatMillis(time, "MM/dd HH:mm")): formatMillis(time, "MM/dd HH:mm")):formatMillis(time, "yyyy/MM/dd");
    }

    /**
     * Compares year through minute with the current time and ignores seconds, so 10:15:02 and
     * 10:15:59 on the same day match.
     */
    public static boolean isSameMinuteAsNow(Calendar calendar) {
        Calendar now = Calendar.getInstance(Locale.CHINESE);
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY) && now.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE);
    }

    /**
     * A future target gives a negative difference and always returns true.
     */
    private static boolean isWithinFiveMinutes(Calendar now, Calendar target) {
        long diff = now.getTimeInMillis() - target.getTimeInMillis();
        return diff < 300000L;
    }

    /**
     * Works on a copy, so the caller's calendar is not moved; Calendar.add rolls across month and
     * year ends, so the first of a month finds the last day of the month before.
     */
    private static boolean isYesterday(Calendar now, Calendar target) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(now.getTime());
        yesterday.add(Calendar.DATE, -1);
        return yesterday.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH) && yesterday.get(Calendar.MONTH) == target.get(Calendar.MONTH) && yesterday.get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }

    /**
     * Compares day, month and year only, ignoring the time of day.
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH) && first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
    }

    /**
     * Mirror of isYesterday, shifted one day forward on a copy.
     */
    private static boolean isTomorrow(Calendar now, Calendar target) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(now.getTime());
        tomorrow.add(Calendar.DATE, 1);
        return tomorrow.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH) && tomorrow.get(Calendar.MONTH) == target.get(Calendar.MONTH) && tomorrow.get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }

    private static boolean isSameYear(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
    }

    /**
     * A negative value gives false. Each value is reduced to seconds, and the two are compared
     * through their formatted yyyy年MM月dd日 strings, so any two times on the same calendar day
     * match.
     */
    public static boolean isSameDayMillis(long first,long second) {
        boolean isSame = false;

        long time1;
        long time2;
        if(first >= 0L && second >= 0L){
            if(first >= 1000000000000L) {
                time1 = first / 1000L;
            } else {
                time1 = first;
            }

            if(second >= 1000000000000L) {
                time2 = second / 1000L;
            } else {
                time2 = second;
            }

            isSame = TextUtils.equals(formatDateWithSeconds(time1), formatDateWithSeconds(time2));
        } else {
            isSame = false;
        }

        return isSame;
    }

    /**
     * Modulo Integer.MAX_VALUE leaves every int unchanged except MAX_VALUE itself, which becomes
     * 0; 45 gives "45''".
     */
    public static String formatDuration(int seconds) {
        return seconds % 2147483647 + "''";
    }

    /**
     * 判断时间如果是10分钟内则返回true
     *
     * @param time
     * @return
     */
    public static boolean isWithinTenMinutes(long time) {
        // time is in milliseconds; a future time gives a negative difference and also returns
        // true.
        return (System.currentTimeMillis() - time) < (10 * 60 * 1000 * 1L);
    }

    //拼接次日时间和结束时间
    public static String formatWithNextDayPrefix(String startTime, String endTime) {
        StringBuilder stringBuilder = new StringBuilder();
        // Start 22:00 and end 06:00 give "次日06:00". Equal times also get the prefix, but
        // unparsable input does not, because isEndAfterStart then returns true.
        if (isEndAfterStart(startTime, endTime)) {
            stringBuilder.append("");
        } else {
            stringBuilder.append("次日");
        }
        return stringBuilder.append(endTime).toString();
    }

    //比较时间大小
    public static boolean isEndAfterStart(String startTime, String endTime) {
        // Spaces are stripped first, so " 22 : 00" parses as 22:00. Both values parse onto the
        // same base day, so this compares times of day; unparsable input leaves the default of
        // true.
        startTime = startTime.replace(" ", "");
        endTime = endTime.replace(" ", "");
        boolean isGreater = true;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date start = df.parse(startTime);
            Date end = df.parse(endTime);
            isGreater = (end.getTime() > start.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isGreater;
    }

    /**
     * Returns 1 for the same day, 2 when date1 is later and 0 when it is earlier; a parse failure
     * also returns 0.
     */
    public static int compareDates(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            if (d1.getTime() == d2.getTime()) {
                return 1; // 不大于
            } else if (d1.getTime() > d2.getTime()) {
                return 2; // 大于
            } else {
                return 0; // 小于
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

/*
 * Formats durations and timestamps for display and compares timestamps by calendar day in the
 * default time zone. Day comparisons all end in differentDays(Calendar, Calendar), which
 * isSameDay, isToday and the two timeString methods build on. The timeString methods then pick one
 * of the shared SimpleDateFormat constants by how many days and years back the stamp lies. The
 * duration methods just split a millisecond count with the MILLIS_OF_* constants.
 */
package com.r2.diablo.arch.library.base.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static final long MILLIS_OF_DAY = 3600000 * 24L;
    public static final long MILLIS_OF_HOUR = 3600000L;
    public static final long MILLIS_OF_MINUTE = 60000L;

    /**
     * Shared formatters that use the default locale and time zone; a single M or d prints without
     * a leading zero.
     */
    public static final SimpleDateFormat FORMAT_HM = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat FORMAT_MD = new SimpleDateFormat("M-d");
    public static final SimpleDateFormat FORMAT_MDHM = new SimpleDateFormat("M-d  HH:mm");
    public static final SimpleDateFormat FORMAT_YMD = new SimpleDateFormat("yyyy-M-d");
    public static final SimpleDateFormat FORMAT_YMD2 = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat FORMAT_YMDHM = new SimpleDateFormat("yyyy-M-d  HH:mm");
    public static final SimpleDateFormat FORMAT_YMDHM2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    public static final SimpleDateFormat FORMAT_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Positive when timeStampFrom falls on a later calendar day: today against any hour of
     * yesterday gives 1.
     */
    public static int differentDays(long timeStampFrom, long timeStampTo) {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.setTimeInMillis(timeStampFrom);
        cal2.setTimeInMillis(timeStampTo);
        return differentDays(cal, cal2);
    }

    public static int differentYears(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
    }

    /**
     * Days are dropped, hours wrap at 24 and appear only when non-zero: 3,725,000 ms gives
     * "01:02:05" and 65,000 ms gives "01:05".
     */
    public static String formatDuration(long milliSec) {
        long hour = (milliSec % MILLIS_OF_DAY) / MILLIS_OF_HOUR;
        long min = (milliSec % MILLIS_OF_HOUR) / MILLIS_OF_MINUTE;
        long sec = (milliSec % MILLIS_OF_MINUTE) / 1000;

        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            if(hour < 10){
                sb.append("0");
            }
            sb.append(hour).append(":");
        }
        if(min < 10){
            sb.append("0");
        }
        sb.append(min)
                .append(":");
        if(sec < 10){
            sb.append("0");
        }
        sb.append(sec);
        return sb.toString();
    }

    /**
     * H, m and s become the matching parts of the duration and other characters are copied; a
     * doubled letter pads to two digits, so 3,725,000 ms with "H:mm:ss" gives "1:02:05".
     */
    public static String formatDuration(long milliSec, @NonNull String format) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            switch (c) {
                case 'H':
                    int hour = (int) ((milliSec % MILLIS_OF_DAY) / MILLIS_OF_HOUR);
                    i = addDurationItem(sb, hour, i, format, 'H');
                    break;
                case 'm':
                    int min = (int) ((milliSec % MILLIS_OF_HOUR) / MILLIS_OF_MINUTE);
                    i = addDurationItem(sb, min, i, format, 'm');
                    break;
                case 's':
                    int sec = (int) ((milliSec % MILLIS_OF_MINUTE) / 1000);
                    i = addDurationItem(sb, sec, i, format, 's');
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the index of the last character used, which the caller's loop increment then steps
     * past; "HHH" thus prints "01" followed by "1".
     */
    private static int addDurationItem(StringBuilder sb, int time, int i, String format, char needMatch) {
        if (i + 1 < format.length() && format.charAt(i + 1) == needMatch) {
            if(time < 10){
                sb.append("0");
            }
            i++;
        }
        sb.append(time);
        return i;
    }

    /**
     * Days show whenever there is at least one, hours only under a week, minutes only under a day,
     * and seconds only under an hour, even when zero; zero hours or minutes are omitted. Example:
     * 90,061,000 ms (1 d 1 h 1 min 1 s) keeps only the days and hours.
     */
    public static String formatDuring(long mss) {
        long days = mss / MILLIS_OF_DAY;
        long hours = (mss % MILLIS_OF_DAY) / MILLIS_OF_HOUR;
        long minutes = (mss % MILLIS_OF_HOUR) / MILLIS_OF_MINUTE;
        long seconds = (mss % MILLIS_OF_MINUTE) / 1000;

        boolean showDay = days > 0;
        boolean showHour = days < 7;
        boolean showMin = days == 0;
        boolean showSec = (days == 0 && hours == 0);

        StringBuilder sb = new StringBuilder();
        String dayStr = showDay ? (days + "天"):"";
        String hourStr = (showHour && hours > 0) ? (hours + "小时"):"";
        String minStr = (showMin && minutes > 0) ? (minutes + "分"):"";
        String secStr = showSec ? (seconds + "秒"):"";
        return sb.append(dayStr).append(hourStr).append(minStr).append(secStr).toString();
    }

    public static boolean isToday(long timeStamp) {
        long curTimeStamp = System.currentTimeMillis();
        return isSameDay(timeStamp, curTimeStamp);
    }

    public static boolean isSameDay(long timeStampFrom, long timeStampTo) {
        return differentDays(timeStampFrom, timeStampTo) == 0;
    }

    /**
     * Refresh interval for a countdown: a day while more than 8 days remain, an hour for 1 to 6
     * whole days, a minute for 2 to 23 whole hours, otherwise a second.
     */
    public static long getCountDownInterval(long timeLeft) {
        // Subtracting 1 ms drops exact boundaries into the lower bucket: exactly one day becomes 0
        // days 23 hours, which gives a minute.
        timeLeft--;
        long days = timeLeft / MILLIS_OF_DAY;
        long hours = (timeLeft % MILLIS_OF_DAY) / MILLIS_OF_HOUR;
        boolean overAWeek = days > 7;
        boolean daysToSevenDay = days > 0 && days < 7;
        boolean hourLeft = days == 0 && hours > 1;
        if (overAWeek) {
            return MILLIS_OF_DAY;
        } else if (daysToSevenDay) {
            return MILLIS_OF_HOUR;
        } else if (hourLeft) {
            return MILLIS_OF_MINUTE;
        } else {
            return 1000L; // 1秒
        }
    }

    public static int differentDays(Calendar cal1, Calendar cal2) {
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        //不是同一年
        if (year1 != year2) {
            // sum the real length of every year in between, leap years included
            int timeDistance = 0;
            Calendar yearCal = Calendar.getInstance();
            // clear() removes the current date that getInstance() filled in, so with only YEAR set
            // getActualMaximum yields that year's 365 or 366.
            yearCal.clear();
            for (int i = Math.min(year1, year2); i < Math.max(year1, year2); i++) {
                yearCal.set(Calendar.YEAR, i);
                timeDistance += yearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // Example: January 1 (day 1) against December 31 of the previous year, a leap year
            // (day 366), adds 366, so (1 - 366) + 366 = 1.
            return (day1 - day2) + (year1 > year2 ? timeDistance : -timeDistance);
        }
        //同年
        return day1 - day2;
    }

    /**
     * Because the comparisons are strict, exactly 86,400,000 ms takes the hour branch and prints
     * 24 hours; only above a day are three units shown, all truncated.
     */
    public static String getLeftTime(long timeStamp) {
        StringBuilder sb = new StringBuilder();
        if (timeStamp > MILLIS_OF_DAY) {
            sb.append((int) (timeStamp / MILLIS_OF_DAY));
            sb.append("天");
            long millis = timeStamp % MILLIS_OF_DAY;
            sb.append((int) (millis / MILLIS_OF_HOUR));
            sb.append("小时");
            millis = timeStamp % MILLIS_OF_HOUR;
            sb.append((int) (millis / MILLIS_OF_MINUTE));
            sb.append("分钟");
        }else if (timeStamp > MILLIS_OF_HOUR) {
            sb.append((int) (timeStamp / MILLIS_OF_HOUR));
            sb.append("小时");
        } else if (timeStamp > MILLIS_OF_MINUTE) {
            sb.append((int) (timeStamp / MILLIS_OF_MINUTE));
            sb.append("分钟");
        }else{
            sb.append((int) (timeStamp / 1000));
            sb.append("秒钟");
        }
        return sb.toString();
    }

    /**
     * The Calendar only yields a Date; the output's zone is the formatter's.
     */
    public static String stampToString(long timeStamp, SimpleDateFormat formater) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        String timeStr = formater.format(cal.getTime());
        return timeStr;
    }

    /**
     * diffDays is today minus the target, so 0 is today and 1 is yesterday; all other days, future
     * ones included, print date and time, adding the year only for a different calendar year.
     */
    public static String timeStringDatetime(long timeStamp) {
        Calendar curCalendar = Calendar.getInstance();
        Calendar tarCalendar = Calendar.getInstance();
        tarCalendar.setTimeInMillis(timeStamp);
        int diffDays = differentDays(curCalendar, tarCalendar);
        Date targetDate = tarCalendar.getTime();
        if (diffDays == 0) {
            return FORMAT_HM.format(targetDate);
        } else if (diffDays == 1) {
            return "昨天  " + FORMAT_HM.format(targetDate);
        } else {
            int diffYears = differentYears(curCalendar, tarCalendar);
            if (diffYears == 0) {
                return FORMAT_MDHM.format(targetDate);
            }
            return FORMAT_YMDHM.format(targetDate);
        }
    }

    /**
     * Same choice as timeStringDatetime, but yesterday is shown as a word alone and older stamps
     * omit the time.
     */
    public static String timeStringDate(long timeStamp) {
        Calendar curCalendar = Calendar.getInstance();
        Calendar tarCalendar = Calendar.getInstance();
        tarCalendar.setTimeInMillis(timeStamp);
        int diffDays = differentDays(curCalendar, tarCalendar);
        Date targetDate = tarCalendar.getTime();
        if (diffDays == 0) {
            return FORMAT_HM.format(targetDate);
        } else if (diffDays == 1) {
            return "昨天";
        } else {
            int diffYears = differentYears(curCalendar, tarCalendar);
            if (diffYears == 0) {
                return FORMAT_MD.format(targetDate);
            }
            return FORMAT_YMD.format(targetDate);
        }
    }
}

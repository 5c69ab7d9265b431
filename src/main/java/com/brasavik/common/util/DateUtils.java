/*
 * Works out local day boundaries and whole-day distances in milliseconds, and formats and parses
 * dates with SimpleDateFormat patterns. getTodayStart caches midnight in two static fields and
 * refreshes it at most once every five minutes, so just after midnight it can still return the
 * previous day's start until that window passes. daysUntil, daysSince and getYesterdayStart all
 * build on that cached value.
 */
package com.brasavik.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public final class DateUtils {

    /**
     * Wall-clock time of the last refresh; starting at 0 makes the first call always refresh.
     */
    private static long lastCheckTime = 0L;
    private static long todayStart = 0L;

    /**
     * calculate the days between due and today
     */
    public static final int daysUntil(final long due) {
        // Counts from today's midnight rather than the current instant, so the same due time gives
        // the same answer all day.
        final long now = getTodayStart();
        if (now >= due) return 0;
        // Integer division truncates partial days: due = todayStart + 36 hours gives 36/24 = 1.
        return (int)((due - now) / (24 * 60 * 60 * 1000));
    }

    /**
     * get today's start time (in millis)
     */
    public static final long getTodayStart() {
        final long nowInMillis = System.currentTimeMillis();
        if ((nowInMillis - lastCheckTime) > (5 * 60 * 1000)) {
            lastCheckTime = nowInMillis;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving local
            // midnight in the default time zone.
            String todayStr = formatDate(lastCheckTime, "yyyy-MM-dd");
            Date todayDate = null;
            try {
                todayDate = simpleDateFormat.parse(todayStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing fails, the current instant is cached instead of midnight.
            todayStart = todayDate != null ? todayDate.getTime() : nowInMillis;
        }
        return todayStart;
    }

    /**
     * parse date
     */
    public static long parseDate(String time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        long timeInMillis = 0;
        try {
            timeInMillis = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays 0 when the text does not match the pattern.
        return timeInMillis;
    }

    /**
     * format date
     */
    public static String formatDate(long time, String format) {
        Date date = new Date(time);
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * calculate the days between passed and today
     */
    public static final int daysSince(final long passed) {
        final long now = getTodayStart();
        if (now <= passed) return 0;
        // now = passed + 50 hours gives 50/24 = 2, again truncated.
        return (int)((now - passed) / (24 * 60 * 60 * 1000));
    }

    /**
     * get yesterday's start time (in millis)
     */
    public static final long getYesterdayStart() {
        long todayStartTime = getTodayStart();
        return todayStartTime - 24 * 60 * 60 * 1000;
    }
}

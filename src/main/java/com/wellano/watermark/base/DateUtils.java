package com.wellano.watermark.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the stored membership end date ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtils {

    /**
     * The layouts a stored date may have, tried in this order.
     */
    private static final String[] STORED_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Rewrites a stored date in the given layout, e.g. "2030-01-02 03:04:05" with "yyyy-MM-dd"
     * gives "2030-01-02". Throws ParseException when the stored text is no date.
     */
    public static String dateToString(String time, String format) throws ParseException {
        Date date = null;
        for (String pattern : STORED_PATTERNS) {
            try {
                date = parseDate(time, pattern);
                break;
            } catch (ParseException e) {
                // try the next layout
            }
        }
        if (date == null) {
            throw new ParseException("Not a date: " + time, 0);
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Reads a date in exactly the given layout (no lenient roll-over such as month 13).
     */
    public static Date parseDate(String time, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        return format.parse(time);
    }

    /**
     * Calendar days from the day of {@code from} to the day of {@code to}, whatever the hours:
     * today 23:00 to tomorrow 01:00 is 1. Negative when {@code to} is the earlier day.
     */
    public static long differentDays(Date from, Date to) {
        long fromDay = startOfDay(from);
        long toDay = startOfDay(to);
        // Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
        return Math.round((toDay - fromDay) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

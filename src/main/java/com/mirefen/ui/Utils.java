package com.mirefen.ui;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small view and formatting helpers.
 */
public final class Utils {

    /** Time format sent by the server. */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String DATE = "yyyy-MM-dd";

    /** 大陆手机号：1 开头的 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private Utils() {
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Formats a server time ("yyyy-MM-dd HH:mm:ss") for display as "yyyy-MM-dd HH:mm".
     *
     * @return "" for null; the input unchanged if it cannot be parsed
     */
    public static String formatDateTime(String time) {
        if (time == null) {
            return "";
        }
        Date date = parse(time.trim(), SERVER_DATE_TIME);
        if (date == null) {
            return time;
        }
        return newFormat(DISPLAY_DATE_TIME).format(date);
    }

    /**
     * Returns the date part ("yyyy-MM-dd") of a server time.
     *
     * @return "" for null; the input unchanged if it cannot be parsed
     */
    public static String formatDate(String time) {
        if (time == null) {
            return "";
        }
        Date date = parse(time.trim(), SERVER_DATE_TIME);
        if (date == null) {
            return time;
        }
        return newFormat(DATE).format(date);
    }

    /**
     * Whether the text is an 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    private static Date parse(String text, String pattern) {
        try {
            return newFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** SimpleDateFormat is not thread-safe, so a new one per call. */
    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format;
    }
}

package com.yc.nadalsdk.utils.open;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {
    /** seconds since 1970 as local "yyyy-MM-dd HH:mm:ss" */
    public static String timesStampToDate(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }
}

package com.dranovio.exhibitor;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class TimeUtils {

    private static final TimeZone CHICAGO_TIME_ZONE = TimeZone.getTimeZone("America/Chicago");
    /**
     * Starts as Chicago. setCurrentTimeZone replaces it.
     */
    private static TimeZone currentTimeZone = TimeZone.getTimeZone("America/Chicago");

    public static Date now() {
        return getCalendar().getTime();
    }

    public static Date getDate(final long time) {
        final Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }


    public static TimeZone getChicagoTimeZone() {
        return CHICAGO_TIME_ZONE;
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance(getCurrentTimeZone());
    }

    public static TimeZone getCurrentTimeZone() {
        // Uses the current show's zone when there is one. If there is no show or its zone is
        // empty, it falls back to Chicago.
        if (currentTimeZone == null) {
            String timeZoneStr = null;
            if (ExhibitorApp.getCurrentShow() != null) {
                if (ExhibitorApp.getCurrentShow() != null && TextUtils.isEmpty(ExhibitorApp.getCurrentShow().getTimeZone())) {
                    timeZoneStr = "America/Chicago";
                } else {
                    timeZoneStr = ExhibitorApp.getCurrentShow().getTimeZone();
                }
            } else {
                timeZoneStr = "America/Chicago";
            }
            currentTimeZone = TimeZone.getTimeZone(timeZoneStr);
        }
        return currentTimeZone;
    }

    public static void setCurrentTimeZone(final String timeZoneId) {
        // TimeZone.getTimeZone returns GMT for an unrecognized ID, and dates shown in ShowsAdapter
        // follow this zone.
        currentTimeZone = TimeZone.getTimeZone(timeZoneId);
    }
}

package co.lorrefen.study.trend1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of live events: the video service gives them in ISO 8601 UTC ("2026-12-17T18:30:00Z");
 * the app shows them in IST (Asia/Kolkata) and counts down to them in seconds.
 */
public class DateTimeUtil {

    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");

    /**
     * The UTC time as IST text in the given pattern, e.g. "Dec 18, 12:00 AM" for
     * "2026-12-17T18:30:00Z" and "MMM dd, hh:mm a".
     */
    public static String convertUTC2Display(String utc, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(IST);
        return format.format(convertUTC2IST(utc));
    }

    /**
     * The instant of the UTC time (a Date has no zone; IST is applied when it is shown).
     * Throws IllegalArgumentException for text that is not ISO 8601 UTC.
     */
    public static Date convertUTC2IST(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 UTC time: " + utc, e);
        }
    }

    public static Date currentDate() {
        return new Date();
    }

    /**
     * Seconds from one time to the other, negative when to is before from.
     */
    public static long diff(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 1000;
    }
}

/*
 * Date and duration helpers built on SimpleDateFormat with a Russian locale. Each method makes a
 * new formatter, so no formatter state is shared between calls or threads. Methods that set UTC
 * format and parse in UTC, and the others use the device's default time zone. Parse and format
 * failures are reported and turned into null rather than thrown.
 */
package ru.welsavia.channelone.tv1player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static final Locale LOCALE_RU = new Locale("ru");

    public static final String UTC_FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static final String DATEFORMAT = "HH:mm:ss";

    private static SimpleDateFormat getUTCSimpleDateFormat(String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, LOCALE_RU);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    /**
     * Hours are not wrapped and appear only when nonzero: 3,725,000 ms gives 1 h, 2 min, 5 s,
     * "01:02:05", while 65,000 ms gives "01:05".
     */
    public static String getFormattedTime(long ms) {
        int seconds = (int) (ms / 1000) % 60;
        int minutes = (int) (ms / (1000 * 60)) % 60;
        int hours = (int) (ms / (1000 * 60 * 60));

        if (hours > 0) {
            return String.format(LOCALE_RU, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(LOCALE_RU, "%02d:%02d", minutes, seconds);
    }

    /**
     * Keeps only the UTC clock time of the instant, so 90,000,000 ms (25 hours) gives "01:00:00".
     */
    public static String getFormattedDate(long ms) {
        Date date = new Date(ms);
        return getUTCSimpleDateFormat(DATEFORMAT).format(date);
    }

    private static Date stringToDate(String date, String format, boolean isUTC) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, LOCALE_RU);
            if (isUTC)
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Upper-casing lets lower-case t and z match the quoted 'T' and 'Z' literals. Only
            // ParseException is caught, so a bad format pattern still throws.
            return dateFormat.parse(date.toUpperCase());
        } catch (ParseException e) {
            Loggi.e("String to date parse error: ", e);
        }
        return null;
    }

    public static String dateToString(Date date, String format, boolean isUTC) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, LOCALE_RU);
            if (isUTC)
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            return dateFormat.format(date);
        } catch (Exception e) {
            Loggi.e("Date to string format error: ", e);
        }
        // Also covers a format pattern rejected by the SimpleDateFormat constructor, since that
        // constructor runs inside the try.
        return null;
    }

    public static String fullUtcDateToMills(String datetime) {
        Date date = stringToDate(datetime, UTC_FULL_DATE_FORMAT, true);
        // Returns epoch milliseconds as a decimal string: "1970-01-01T00:00:01.000Z" gives "1000",
        // and an unparsable string gives null.
        return date != null ? String.format(LOCALE_RU, "%d", date.getTime()) : null;
    }

    public static Date getUTCdatetimeAsDate() {
        // Formats the current UTC clock time, reparses it in the default zone and adds three
        // hours. With UTC at 10:15:00 the result reads 13:15:00 locally, and its date comes from
        // the epoch, not today.
        return stringDateToDate(getUTCdatetimeAsString());
    }

    public static String getFormatedDatetimeAsString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        // Unlike getFormattedDate, this uses the device's default time zone.
        return sdf.format(date);
    }

    private static String getUTCdatetimeAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    private static Date stringDateToDate(String strDate) {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        try {
            dateToReturn = dateFormat.parse(strDate);

            // shift the parsed time forward by three hours
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateToReturn);
            cal.add(Calendar.HOUR, 3);
            dateToReturn = cal.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * 1500 ms gives 1.5 s; secondsToMs reverses it.
     */
    public static double msToSeconds(double ms) {
        return ms / 1000;
    }

    public static double secondsToMs(double seconds) {
        return seconds * 1000;
    }
}

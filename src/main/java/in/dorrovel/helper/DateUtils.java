/*
 * Turns the server's UTC timestamps into relative labels taken from string resources, and turns
 * 24-hour time ranges into 12-hour text. getTimeAgo depends on parseDate, and an unreadable
 * timestamp yields an empty label instead of an exception.
 */
package in.dorrovel.helper;

import in.dorrovel.DorrovelApplication;
import in.dorrovel.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static String getTimeAgo(String date) {

        long nowTime = new Date().getTime();
        // A missing or unreadable date shows no age.
        Date posted = parseDate(date);
        if (posted == null)
            return "";
        long postTime = posted.getTime();
        // The millisecond difference is divided as a long before the float conversion, so
        // fractions are dropped: 59,999 ms becomes 59 seconds. A post time in the future gives a
        // negative value, which falls into the first branch.
        float timeDiff = (nowTime - postTime) / 1000;

        // Each threshold is in seconds. For example, 90 seconds is not under 60 but is under 92,
        // so it reads as one minute ago. 80,000 seconds (about 22.2 hours) is past the 79,200
        // hours cutoff, so it reads as one day ago.
        if (timeDiff < 60)
            return DorrovelApplication.getInstance().getString(R.string.few_seconds);
        else if (timeDiff < 60 + 32)
            return DorrovelApplication.getInstance().getString(R.string.one_minute_ago);
        else if (timeDiff < 55 * 60)
            return DorrovelApplication.getInstance().getString(R.string.minutes_ago);
        else if (timeDiff < 90 * 60)
            return DorrovelApplication.getInstance().getString(R.string.one_hour_ago);
        else if (timeDiff < 22 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.hours_ago);
        else if (timeDiff < 37 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.one_day_ago);
        else if (timeDiff < 24 * 24 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.days_ago);
        else if (timeDiff < 46 * 24 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.one_month_ago);
        else if (timeDiff < 330 * 24 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.months_ago);
        else if (timeDiff < 480 * 24 * 60 * 60)
            return DorrovelApplication.getInstance().getString(R.string.one_year_ago);
        else
            return new SimpleDateFormat("d MM yyyy").format(posted);
    }

    /**
     * Expects an ISO-style UTC timestamp with milliseconds and a literal Z. A new formatter is
     * built on each call, and it is set to UTC so the stored instant is not shifted by the device
     * zone.
     */
    public static Date parseDate(String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = null;

        try {

            // Any failure is logged and leaves parsed null, so the method returns null and never
            // throws.
            parsed = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException pe) {
            pe.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return parsed;
    }

    /**
     * Each entry must look like "HH:mm - HH:mm". For example, "09:00 - 17:30" becomes "09:00 AM -
     * 05:30 PM", with the AM/PM text depending on locale. An entry that fails to parse or has no "
     * - " is skipped, so the result can be shorter than the input.
     */
    public static ArrayList<String> formatTimeRanges(ArrayList<String> timeRanges) {
        DateFormat sdf = new SimpleDateFormat("HH:mm");
        DateFormat fmt = new SimpleDateFormat("hh:mm a");
        ArrayList<String> formatted = new ArrayList<>();
        for (String s : timeRanges) {
            try {
                formatted.add(fmt.format(sdf.parse(s.split(" - ")[0])) + " - " + fmt.format(sdf.parse(s.split(" - ")[1])));
            } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return formatted;
    }
}

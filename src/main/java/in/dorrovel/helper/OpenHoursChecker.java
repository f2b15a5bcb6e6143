/*
 * Decides whether the current local time falls inside any of today's opening ranges, each written
 * as "HH:mm - HH:mm", in a TimingModel. A range whose closing time is earlier than its opening
 * time is treated as running past midnight.
 */
package in.dorrovel.helper;

import in.dorrovel.model.TimingModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OpenHoursChecker {
    /**
     * "HH:mm" yields times on the epoch day, so the opening, closing and current times here all
     * compare on that same day, or the next one for a range that runs past midnight.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static boolean isOpenNow(TimingModel timingModel) {
        // Picks today's list by weekday. A null list for today throws at the loop, and an empty
        // list returns false.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        ArrayList<String> timeRanges = null;
        boolean isOpen = false;
        Calendar now = Calendar.getInstance();

        if (today == Calendar.SUNDAY) {
            timeRanges = timingModel.sunday;
        } else if (today == Calendar.MONDAY) {
            timeRanges = timingModel.monday;
        } else if (today == Calendar.TUESDAY) {
            timeRanges = timingModel.tuesday;
        } else if (today == Calendar.WEDNESDAY) {
            timeRanges = timingModel.wednesday;
        } else if (today == Calendar.THURSDAY) {
            timeRanges = timingModel.thursday;
        } else if (today == Calendar.FRIDAY) {
            timeRanges = timingModel.friday;
        } else if (today == Calendar.SATURDAY) {
            timeRanges = timingModel.saturday;
        }

        for (String timeString : timeRanges) {
            // Unparseable times fall back to the current date
            Date nowTime = new Date();
            Date openTime = nowTime;
            Date closeTime = nowTime;

            try {
                // Index 0 always exists after split, so only a parse failure can occur here.
                openTime = timeFormat.parse(timeString.split(" - ")[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // A range without " - " has no index 1. closeTime then stays at the current date.
                closeTime = timeFormat.parse(timeString.split(" - ")[1]);
            } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Example: "22:00 - 02:00" parses the close as 02:00 on the epoch day, which is before
            // 22:00, so it moves to 02:00 on the next day.
            if (closeTime.before(openTime)) {
                Calendar c = Calendar.getInstance();
                c.setTime(closeTime);
                c.add(Calendar.DATE, 1);
                closeTime = new Date(c.getTimeInMillis());
            }
            try {
                // The hour and minute are not zero-padded (9:5 for 09:05). The formatter's numeric
                // fields still read them.
                nowTime = timeFormat.parse(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // After midnight, the current time is moved one day later too, so 01:00 counts as
            // inside "22:00 - 02:00".
            Calendar later = Calendar.getInstance();
            later.setTime(nowTime);
            later.add(Calendar.DATE, 1);
            // For 01:00 with close at next-day 02:00, next-day 01:00 is before the close, so now
            // moves there and falls after 22:00. For a same-day range, the next-day time is never
            // before the close, so now is unchanged.
            if (later.getTime().before(closeTime)) {
                nowTime = later.getTime();
            }
            // Both bounds are exclusive, so the exact opening minute and the exact closing minute
            // both count as closed.
            if (nowTime.after(openTime) && nowTime.before(closeTime)) {
                isOpen = true;
                break;
            }
        }

        return isOpen;
    }
}

package app.format;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats a card's publication date relative to now, e.g. "3 hours ago".
 */
public class DateFormatter {

    /**
     * @return the relative date, or an empty string for a null date
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}

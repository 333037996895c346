/*
 * Turns a millisecond count into an "m:ss" string; leftover milliseconds are truncated, so 1999
 * gives "0:01".
 */
package fr.solrivo.smartguide.utils;

import java.util.Locale;

public class CalendarUtils {

    /**
     * "m:ss", e.g. 60000 gives "1:00" and 95000 gives "1:35".
     */
    public static String getFormattedTimeRemaining(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

/*
 * Formats counts of seconds as readable text, either spelled-out units or an hours:minutes:seconds
 * clock.
 */
package dev.fendavia.flash.util;

import java.util.ArrayList;
import java.util.List;

public class TimeUtils {

    private static final long[] UNITS = {86400, 3600, 60, 1};
    private static final String[] NAMES = {"day", "hour", "minute", "second"};

    // "1 day, 2 hours, 5 seconds"; a negative amount counts as 0.
    public static String formatLongIntoDetailedString(long seconds) {
        long left = Math.max(0, seconds);
        List<String> parts = new ArrayList<>();

        for (int i = 0; i < UNITS.length; i++) {
            // Largest unit first: 93,605 seconds give 1 day, 2 hours, 5 seconds; units that come
            // out zero are left out.
            long value = left / UNITS[i];
            left %= UNITS[i];
            if (value > 0) parts.add(value + " " + NAMES[i] + (value == 1 ? "" : "s"));
        }

        return parts.isEmpty() ? "0 seconds" : String.join(", ", parts);
    }

    public static String formatIntoHHMMSS(int seconds) {
        int secs = Math.max(0, seconds);
        // Hours do not wrap at 24: 90,000 seconds give "25:00:00".
        return String.format("%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
    }
}

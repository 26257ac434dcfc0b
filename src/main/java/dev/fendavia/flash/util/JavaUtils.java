/*
 * Turns short duration strings into milliseconds by matching number-and-unit pieces and summing
 * them.
 */
package dev.fendavia.flash.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaUtils {

    /**
     * "mo" comes before the single letters so "2mo" is two months, not two minutes followed by a
     * stray "o".
     */
    private static final Pattern PART = Pattern.compile("(\\d+)(mo|[smhdwy])");

    /**
     * Duration text such as "7d" or "1h30m" (s, m, h, d, w, mo, y) to milliseconds; "perm" and
     * unparseable text give -1.
     */
    public static long parse(String input) {
        if (input == null) return -1;
        String text = input.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty() || text.startsWith("perm")) return -1;

        Matcher matcher = PART.matcher(text);
        long total = 0;
        int end = 0;

        try {
            while (matcher.find()) {
                // Pieces must follow each other with no gap, so "1h x" or a leading letter gives
                // -1.
                if (matcher.start() != end) return -1;
                // Example: "1h30m" is 3,600,000 + 1,800,000 = 5,400,000; overflow or a too-long
                // number gives -1.
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(matcher.group(1)), unit(matcher.group(2))));
                end = matcher.end();
            }
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }

        // Trailing leftovers such as "5d3", or text with no piece at all, leave end short of the
        // length.
        return end == text.length() ? total : -1;
    }

    private static long unit(String unit) {
        switch (unit) {
            case "s": return 1000L;
            case "m": return 60_000L;
            case "h": return 3_600_000L;
            case "d": return 86_400_000L;
            case "w": return 7 * 86_400_000L;
            case "mo": return 30 * 86_400_000L;
            default: return 365 * 86_400_000L;
        }
    }
}

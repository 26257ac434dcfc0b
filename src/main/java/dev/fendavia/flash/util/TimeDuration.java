package dev.fendavia.flash.util;

// A typed duration ("30d", "1h30m", "perm").
public class TimeDuration {

    private final String source;

    /**
     * Kept as text and parsed again on every transform call.
     */
    public TimeDuration(String source) {
        this.source = source;
    }

    // Milliseconds; -1 for "perm" or unparseable text.
    public long transform() {
        return JavaUtils.parse(source);
    }
}

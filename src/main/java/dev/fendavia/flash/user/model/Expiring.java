package dev.fendavia.flash.user.model;

import dev.fendavia.flash.util.TimeUtils;

// A grant or punishment: active until removed or addedAt + duration (a negative or maximal duration never ends).
public interface Expiring {

    long getAddedAt();

    long getDuration();

    boolean isRemoved();

    default long getExpiresAt() {
        // With addedAt 1000 and duration 5000 this gives 6000. A duration of -1 or Long.MAX_VALUE
        // gives Long.MAX_VALUE.
        return getDuration() < 0 || getDuration() == Long.MAX_VALUE ? Long.MAX_VALUE : getAddedAt() + getDuration();
    }

    default boolean isActive() {
        // Strict comparison, so an entry stops being active at its exact expiry millisecond.
        return !isRemoved() && System.currentTimeMillis() < getExpiresAt();
    }

    default long secondsLeft() {
        // Integer division truncates (1999 ms left shows as 1), and a past expiry is clamped to 0.
        return Math.max(0, (getExpiresAt() - System.currentTimeMillis()) / 1000);
    }

    default String getExpireString() {
        return getExpiresAt() == Long.MAX_VALUE ? "Permanent" : TimeUtils.formatLongIntoDetailedString(secondsLeft());
    }
}

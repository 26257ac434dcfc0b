/*
 * Holds a coin purchase's buyer, target, coin balance before and after, cost, server and time, and
 * formats that time for display.
 */
package dev.fendavia.flash.user.model;

import dev.fendavia.flash.FlashLanguage;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One coin-shop purchase as CartMenu records it; stored with the buyer's user.
 */
@Data
@AllArgsConstructor
public class Transaction {

    private UUID id;
    private UUID player;
    private UUID target;
    private int previousCoins;
    private int afterCoins;
    private int cost;
    private String displayName;
    private String server;
    private long purchasedAt;

    /**
     * Uses SimpleDateFormat's default locale pattern in the time zone from FlashLanguage.TIMEZONE,
     * with a new formatter per call.
     */
    public String getPurchasedAtDate() {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));

        return sdf.format(this.purchasedAt);
    }

}

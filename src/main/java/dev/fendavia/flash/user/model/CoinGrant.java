/*
 * Record of one coin transaction: the amount moved, the reason, the balances before and after, the
 * type, the sender's UUID and the send time in epoch milliseconds. It has helpers that return the
 * type as an enum and the time as formatted text.
 */
package dev.fendavia.flash.user.model;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

@AllArgsConstructor
@Data
public class CoinGrant {

    private int transacted;
    private String reason;
    private int beforeCoins;
    private int newCoins;

    private String transactionType;
    private UUID sender;
    private long sentAt;

    /**
     * The type is stored as a String; valueOf throws IllegalArgumentException unless it exactly
     * matches a TransactionType constant name. Lombok generates no getter of its own because this
     * method exists.
     */
    public CoinsUpdatePacket.TransactionType getTransactionType() {
        return CoinsUpdatePacket.TransactionType.valueOf(this.transactionType);
    }

    public String getSentAtDate() {
        // Uses the default pattern in the configured time zone; format treats sentAt as
        // milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));

        return sdf.format(this.sentAt);
    }

}

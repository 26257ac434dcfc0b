/*
 * Holds the shared fields of a player report or help request, while subclasses supply load, save
 * and delete against a store. A non-null target makes it a report and a null target a help
 * request. A non-null resolveMessage marks either kind as resolved. sendUpdate tells the sender
 * the outcome, persists the report, then broadcasts the whole report list to the other servers.
 */
package dev.fendavia.flash.server.model;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.packet.ReportsUpdatePacket;
import dev.fendavia.flash.util.bukkit.CC;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import lombok.Getter;
import org.bukkit.entity.Player;

@Getter
public abstract class Report {

    public UUID id, sender, target;
    public String message;
    public String resolveMessage;
    public long sentAt;
    public boolean sentMessage;

    public String getSentAtDate() {
        // The no-argument formatter uses the default locale's short date-and-time pattern; only
        // the time zone comes from the configured TIMEZONE name.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));
        return sdf.format(sentAt);
    }

    public boolean isResolved() {
        return this.resolveMessage != null;
    }

    public boolean isReport() {
        return this.target != null;
    }

    public abstract void load();
    public abstract void delete();
    public abstract void save();

    public void sendUpdate(Player player) {
        // Set before save, so the stored copy records that the sender was told.
        this.sentMessage = true;

        if (this.isReport()) {
            FlashLanguage.ESSENTIALS_REPORT_SENDER_MESSAGE_RESOLVED.getStringList().forEach(s -> {
                player.sendMessage(CC.translate(s, "%RESOLVE_REASON%", resolveMessage, "%REASON%", this.getMessage()));
            });
        } else {
            FlashLanguage.ESSENTIALS_HELPOP_SENDER_MESSAGE_RESOLVED.getStringList().forEach(s -> {
                player.sendMessage(CC.translate(s, "%RESOLVE_REASON%", resolveMessage, "%REASON%", this.getMessage()));
            });
        }
        this.save();
        new ReportsUpdatePacket(Flash.getInstance().getServerHandler().getReports()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

}

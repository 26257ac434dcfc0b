/*
 * On join, prints each unread notification and records its id as read. It then replays a stored
 * report or helpop resolution and clears those fields. One changed flag covers both steps, so the
 * user is saved once, with the async flag, and only when something was shown.
 */
package dev.fendavia.flash.server.listener;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On join: shows unread notifications (then marks them read) and a report resolution that
 * arrived while the player was offline.
 */
public class NotificationListener implements Listener {

    // MONITOR: runs after the user handler has loaded or created the user.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
        // When tryUser gives null, nothing is shown and nothing is marked read.
        if (user == null) return;

        User.PlayerInfo info = user.getPlayerInfo();
        boolean changed = false;

        for (Notification notification : Flash.getInstance().getServerHandler().getUnReadNotifications(user)) {
            player.sendMessage(CC.translate("&6&l" + notification.getTitle() + "&7: &f" + notification.getMessage()));
            info.getReadNotifications().add(notification.getId());
            changed = true;
        }

        if (info.isRequestResolved()) {
            // requestReport picks the report message lines; otherwise the helpop lines are used.
            FlashLanguage language = info.isRequestReport() ? FlashLanguage.ESSENTIALS_REPORT_SENDER_MESSAGE_RESOLVED : FlashLanguage.ESSENTIALS_HELPOP_SENDER_MESSAGE_RESOLVED;
            for (String line : language.getStringList()) {
                // Each line has %RESOLVE_REASON% and %REASON% replaced with the stored resolve
                // reason and request text.
                player.sendMessage(CC.translate(line, "%RESOLVE_REASON%", info.getResolveReason(), "%REASON%", info.getRequest()));
            }
            // All four fields are reset together, so the resolution is shown only once.
            info.setRequestResolved(false);
            info.setResolveReason(null);
            info.setRequest(null);
            info.setRequestReport(false);
            changed = true;
        }

        if (changed) user.save(true);
    }
}

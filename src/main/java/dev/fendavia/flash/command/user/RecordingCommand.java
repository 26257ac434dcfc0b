/*
 * Staff chat command with two modes. With text, it broadcasts a formatted staff message through
 * the Redis pidgin handler. With no text, it toggles the sender's staff notifications and reports
 * the new state. Senders lacking "flash.staff" get no response at all, even though the command
 * permission let them in.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Optional;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.packet.StaffMessagePacket;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.entity.Player;

@CommandAlias("staffchat|sc")
@CommandPermission("flash.command.staffchat")
public class RecordingCommand extends BaseCommand {

    @Default
    public static void def(Player sender, @Name("message") @Optional String message) {
        if (message == null) {
            // A missing argument becomes the sentinel "none", so typing "/sc none" also toggles
            // notifications instead of sending a message.
            message = "none";
        }
        if (!sender.hasPermission("flash.staff")) {
            return;
        }
        // A message goes to the staff chat; "/staffchat" alone toggles the sender's staff notifications.
        if (!message.equals("none")) {
            new StaffMessagePacket("&9[Staff] &b" + sender.getName() + "&7: &f" + message).send(Flash.getInstance().getRedisHandler().getPidginHandler());
            return;
        }
        User user = Flash.getInstance().getUserHandler().tryUser(sender.getUniqueId(), false);
        // Flips the stored flag, and the message below reads the flag back after the flip.
        user.getStaffInfo().setStaffNotifications(!user.getStaffInfo().isStaffNotifications());

        if (user.getStaffInfo().isStaffNotifications()) {
            sender.sendMessage(CC.translate("&aYour staff notifications are now on!"));
        } else {
            sender.sendMessage(CC.translate("&cYour staff notifications are now off!"));
        }
    }


}

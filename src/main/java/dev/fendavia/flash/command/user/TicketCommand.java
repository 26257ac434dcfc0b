/*
 * Opens the ticket menu for the calling player, built around that player's User record fetched
 * with tryUser(uuid, false).
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.menu.ticket.TicketMenu;

import org.bukkit.entity.Player;

@CommandAlias("ticket")
@CommandPermission("flash.command.ticket")
public class TicketCommand extends BaseCommand {

    @Default
    public static void ticket(Player sender) {
        // The menu is given this User, so it works on the sender's own record.
        User user = Flash.getInstance().getUserHandler().tryUser(sender.getUniqueId(), false);

        new TicketMenu(user).openMenu(sender);
    }



}

/*
 * Opens the reports menu for a player sender, optionally for one player's UUID.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Optional;

import dev.fendavia.flash.server.menu.ReportsMenu;

import java.util.UUID;

import org.bukkit.entity.Player;

@CommandAlias("reports|requests")
@CommandPermission("flash.command.reports")
public class ReportsCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void report(Player sender, @Name("uuid") @Optional UUID uuid) {
        // The UUID argument is optional, so ReportsMenu receives null when it is left out; a new
        // menu is built on every call.
        new ReportsMenu(uuid).openMenu(sender);
    }

}

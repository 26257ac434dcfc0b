/*
 * Starts a player's disguise: the chosen name goes into a DisguiseBuilder, which is built and
 * passed to DisguiseRankMenu, and that menu opens for the sender.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import dev.fendavia.flash.user.menu.disguise.DisguiseBuilder;
import dev.fendavia.flash.user.menu.disguise.DisguiseRankMenu;

import org.bukkit.entity.Player;

@CommandAlias("disguise|d|nick")
public class DisguiseCommand extends BaseCommand {

    @Default
    @CommandPermission("flash.command.disguise")
    public void disguise(Player sender, @Name("name") String name) {
        // Only the name is set on the builder here; every other builder field keeps whatever
        // default build() gives it.
        new DisguiseRankMenu(DisguiseBuilder.builder()
                .name(name)
                .build()
        ).openMenu(sender);
    }

}

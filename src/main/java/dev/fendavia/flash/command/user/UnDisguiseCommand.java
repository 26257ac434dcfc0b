/*
 * Removes the sender's disguise through the plugin's disguise provider. It checks isDisguised
 * first, so a player who is not disguised gets an error instead of a redundant undisguise call.
 * The permission sits on the method rather than on the class.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.entity.Player;

@CommandAlias("undisguise|und|unnick")
public class UnDisguiseCommand extends BaseCommand {

    @Default
    @CommandPermission("flash.command.disguise")
    public void undisguise(Player sender) {
        // This early return keeps the success message from showing when nothing changed.
        if (!Flash.getInstance().getDisguiseProvider().isDisguised(sender)) {
            sender.sendMessage(CC.translate("&cYou are not disguised."));
            return;
        }

        Flash.getInstance().getDisguiseProvider().undisguise(sender);
        sender.sendMessage(CC.translate("&aYou are no longer disguised."));

    }

}

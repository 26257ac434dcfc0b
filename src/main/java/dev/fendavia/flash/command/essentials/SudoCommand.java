/*
 * Makes other players send a line as if typed themselves: either one named online player, or every
 * online player with the "*" subcommand. Player.chat sends the text as chat, or runs it as a
 * command when it starts with a slash.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.bukkit.contexts.OnlinePlayer;

import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("sudo")
@CommandPermission("flash.command.sudo")
public class SudoCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public void sudo(CommandSender sender, @Name("player") OnlinePlayer target, @Name("command|message") String command) {
        // The OnlinePlayer context has already resolved the argument to a player who is online.
        target.getPlayer().chat(command);
        sender.sendMessage(CC.translate("&aSuccessfully made " + target.getPlayer().getName() + " do " + command + "."));
    }

    /**
     * Covers every online player, including the sender when it is a player, and sends no
     * confirmation.
     */
    @Subcommand("*")
    public void sudoAll(CommandSender sender, @Name("command|message") String command) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.chat(command);
        }
    }
}

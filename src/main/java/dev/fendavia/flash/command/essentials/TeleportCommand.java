/*
 * Teleports the sending player to another player's current position, refusing spoof targets with
 * the same generic error the other commands use.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Flags;
import co.aikar.commands.annotation.Name;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashPlayer;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.entity.Player;

@CommandAlias("teleport|tp")
@CommandPermission("flash.command.teleport")
public class TeleportCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void teleport(Player sender, @Name("target") @Flags("other") FlashPlayer target) {
        // The target's UUID is turned into a name through the user cache because the spoof map is
        // keyed by name.
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()))) {
            sender.sendMessage(CC.translate("&cThere was an error performing this command..."));
            return;
        }
        // Goes to where the target is at this moment; the sender does not follow the target's
        // later movement.
        sender.teleport(target.getPlayer());
    }
}

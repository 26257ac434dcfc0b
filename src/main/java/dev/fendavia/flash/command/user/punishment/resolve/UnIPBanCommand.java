/*
 * Lifts an IP ban through UnBanCommand.resolve with IP_BAN and the word "IP-banned", reusing
 * unban's lookup, storage and packet.
 */
package dev.fendavia.flash.command.user.punishment.resolve;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import dev.fendavia.flash.user.model.PunishmentType;

import java.util.UUID;

import org.bukkit.command.CommandSender;

@CommandAlias("unipban")
@CommandPermission("flash.command.unipban")
public class UnIPBanCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void unBanIp(CommandSender sender, @Name("player") UUID target, @Name("reason") String reason) {
        // A target with no active IP ban gets "is not IP-banned", and nothing changes.
        UnBanCommand.resolve(sender, target, PunishmentType.IP_BAN, reason, "IP-banned");
    }
}

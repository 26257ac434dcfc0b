/*
 * Lifts a ban: unban passes BAN to resolve, and the other un-commands in this package reuse
 * resolve with their own type and wording. resolve finds the target's active punishment of that
 * type, fills its removal fields, saves the user and sends a PunishmentRemovePacket.
 */
package dev.fendavia.flash.command.user.punishment.resolve;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.user.packet.punishment.PunishmentRemovePacket;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.UserUtils;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("unban")
@CommandPermission("flash.command.unban")
public class UnBanCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void unban(CommandSender sender, @Name("player") UUID target, @Name("reason") String reason) {
        resolve(sender, target, PunishmentType.BAN, reason, "banned");
    }

    // Marks the target's active punishment of the type removed, stores it and tells the network.
    static void resolve(CommandSender sender, UUID target, PunishmentType type, String reason, String state) {
        // A null target gives a null user and punishment, so the sender reads "That player &cis
        // not banned." with the state word filled in.
        User user = target == null ? null : Flash.getInstance().getUserHandler().tryUser(target, true);
        Punishment punishment = user == null ? null : user.getActivePunishment(type);
        String name = target == null ? "That player" : UserUtils.formattedName(target);

        if (punishment == null) {
            sender.sendMessage(CC.translate(name + " &cis not " + state + "."));
            return;
        }

        punishment.setRemoved(true);
        // A console sender leaves removedBy null.
        punishment.setRemovedBy(sender instanceof Player ? ((Player) sender).getUniqueId() : null);
        punishment.setRemovedAt(System.currentTimeMillis());
        punishment.setRemovedReason(reason);
        // The user is saved before the packet is sent.
        user.save(false);

        new PunishmentRemovePacket(target, punishment).send(Flash.getInstance().getRedisHandler().getPidginHandler());
        sender.sendMessage(CC.translate(name + " &ais no longer " + state + "."));
    }
}

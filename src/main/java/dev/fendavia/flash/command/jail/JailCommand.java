/*
 * Provides the /jail command. With no arguments it opens a jail menu for the calling player. Three
 * op-only subcommands build a JailCreditsUpdatePacket that sets, adds or removes credits for a
 * target UUID and send it through the Redis pidgin handler. The setspawn subcommand saves the
 * caller's location as the jail spawn. All three credit subcommands share one shape: look up the
 * target, stop silently on a null user or a player sender, then send the packet.
 */
package dev.fendavia.flash.command.jail;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Subcommand;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.handler.JailHandler;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.packet.JailCreditsUpdatePacket;
import dev.fendavia.flash.util.LocationUtils;
import dev.fendavia.flash.util.bukkit.CC;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("jail")
public class JailCommand extends BaseCommand {

    @Default
    public static void gui(Player sender) {
        // The menu is built around the sender's own User record, looked up by UUID, and a new
        // JailHandler is created on each call.
        new JailHandler(Flash.getInstance().getUserHandler().tryUser(sender.getUniqueId(), true)).openMenu(sender);
    }

    @Subcommand("setcredits")
    @CommandPermission("op")
    @CommandCompletion("@target")
    public void setCredits(CommandSender sender, @Name("target") UUID target, @Name("amount") int amount) {
        User user = Flash.getInstance().getUserHandler().tryUser(target, true);

        // Both guards return without a message, so a failed lookup or a run by a player gives no
        // feedback; only non-player senders such as the console reach the packet.
        if (user == null) return;
        if (sender instanceof Player) return;

        // The local User object is not changed here; the change is expressed only as a packet
        // carrying the transaction type, amount and target UUID.
        JailCreditsUpdatePacket packet = new JailCreditsUpdatePacket(JailCreditsUpdatePacket.TransactionType.SET, amount, target);

        packet.send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("addcredits")
    @CommandPermission("op")
    @CommandCompletion("@target")
    public static void addCredits(CommandSender sender, @Name("target") UUID target, @Name("amount") int amount) {
        User user = Flash.getInstance().getUserHandler().tryUser(target, true);

        if (user == null) return;
        if (sender instanceof Player) return;

        // Same flow as setcredits, differing only in the ADD transaction type.
        JailCreditsUpdatePacket packet = new JailCreditsUpdatePacket(JailCreditsUpdatePacket.TransactionType.ADD, amount, target);

        packet.send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("takecredits")
    @CommandPermission("op")
    @CommandCompletion("@target")
    public void takeCredits(CommandSender sender, @Name("target") UUID target, @Name("amount") int amount) {
        User user = Flash.getInstance().getUserHandler().tryUser(target, true);

        if (user == null) return;
        if (sender instanceof Player) return;

        // The REMOVE type carries the amount exactly as typed; it is not negated here.
        JailCreditsUpdatePacket packet = new JailCreditsUpdatePacket(JailCreditsUpdatePacket.TransactionType.REMOVE, amount, target);

        packet.send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("setspawn")
    @CommandPermission("flash.command.jail")
    public static void setSpawn(Player sender) {
        // The location is serialized to a string and stored in the JAIL_SPAWN_LOCATION language
        // entry.
        FlashLanguage.JAIL_SPAWN_LOCATION.update(LocationUtils.serializeString(sender.getLocation()));
        sender.sendMessage(CC.translate("&aUpdated the jail spawn location!"));
    }
}

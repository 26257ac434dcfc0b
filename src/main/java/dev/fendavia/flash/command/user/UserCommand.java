/*
 * Staff commands for a user's record. info and history open menus for the resolved UUID. rankAdd
 * builds a Grant and delivers it by storing the user directly, by a GrantAddPacket, or both. load
 * is the shared lookup that tells the sender when no user exists.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Subcommand;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.handler.UserHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.menu.EditHistorySelectionMenu;
import dev.fendavia.flash.user.menu.UserInfoMenu;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.packet.grant.GrantAddPacket;
import dev.fendavia.flash.util.TimeDuration;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("user")
@CommandPermission("flash.command.user")
public class UserCommand extends BaseCommand {

    @Subcommand("info")
    @CommandCompletion("@target")
    public static void info(Player sender, @Name("player") UUID target) {
        // load has already told the sender when nothing was found, so a null just ends the
        // command.
        User user = load(sender, target);
        if (user != null) new UserInfoMenu(user).openMenu(sender);
    }

    @Subcommand("history")
    @CommandCompletion("@target")
    public static void history(Player sender, @Name("player") UUID target) {
        User user = load(sender, target);
        if (user != null) new EditHistorySelectionMenu(user).openMenu(sender);
    }

    /**
     * Grants a rank. The loaded copy (here or on another server) gets it through GrantAddPacket;
     * a user loaded nowhere here is stored directly.
     */
    public static void rankAdd(CommandSender sender, UUID target, Rank rank, String duration, String[] scopes, String reason) {
        if (rank == null) {
            sender.sendMessage(CC.translate("&cThat rank does not exist."));
            return;
        }
        // TimeDuration parses the text, and a result of -1 or lower is stored as Long.MAX_VALUE
        // below.
        long length = new TimeDuration(duration).transform();

        Grant grant = new Grant();
        grant.setId(UUID.randomUUID());
        grant.setRank(rank);
        // The console and other non-player senders leave addedBy null.
        grant.setAddedBy(sender instanceof Player ? ((Player) sender).getUniqueId() : null);
        grant.setAddedAt(System.currentTimeMillis());
        grant.setDuration(length <= -1 ? Long.MAX_VALUE : length);
        grant.setReason(reason);
        // A null scope array becomes an empty list, and a given array is copied into a new
        // ArrayList.
        grant.setScopes(scopes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(scopes)));

        UserHandler handler = Flash.getInstance().getUserHandler();
        // The four cases: a loaded user gets the packet only. An unloaded user is stored here and,
        // with Redis on, also sent the packet. Without Redis, the stored copy is the only
        // delivery. A user who never joined gets load's message and no packet.
        boolean loaded = handler.tryUser(target, false) != null;
        if (!loaded) {
            User user = load(sender, target);
            if (user == null) return;
            user.getGrants().add(grant);
            user.save(false);
        }
        // Without Redis the packet runs here only, so it is needed only for a loaded user.
        if (loaded || FlashLanguage.REDIS_USAGE.getBoolean()) {
            new GrantAddPacket(target, grant).send(Flash.getInstance().getRedisHandler().getPidginHandler());
        }
        // Sent only after delivery, since every failure path above has already returned.
        sender.sendMessage(CC.translate("&aGranted " + rank.getColoredName() + " &ato " + UserUtils.formattedName(target)
                + " &a(" + grant.getExpireString() + "&a)."));
    }

    private static User load(CommandSender sender, UUID target) {
        // A null target skips the lookup and falls through to the "never joined" message.
        User user = target == null ? null : Flash.getInstance().getUserHandler().tryUser(target, true);
        if (user == null) sender.sendMessage(CC.translate("&cThat player has never joined."));
        return user;
    }
}

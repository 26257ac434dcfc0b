/*
 * Sends the rank names in rank order, then a player count and a comma-joined list of visible
 * online players grouped by active rank, followed by every spoof player.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.StringUtils;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("list")
@CommandPermission("flash.command.list")
public class ListCommand extends BaseCommand {

    @Default
    public static void list(CommandSender sender) {
        List<String> sorted = Flash.getInstance().getRankHandler().getSortedRanks().stream().map(Rank::getDisplayName).collect(Collectors.toList());
        List<String> users = new ArrayList<>();
        // The outer loop over ranks groups names in sorted rank order; each player is checked once
        // per rank, so the work is ranks times players. A player whose active rank is not among
        // the sorted ranks never appears.
        for (Rank rank : Flash.getInstance().getRankHandler().getSortedRanks()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The console and holders of the staff permission see everyone; other player
                // senders skip players they cannot see.
                if (sender instanceof Player && !sender.hasPermission("foxtrot.staff")) {
                    if (!((Player)sender).canSee(player)) continue;
                }
                User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
                if (user == null) continue;
                if (user.getActiveRank() != rank) continue;
                users.add(user.getColoredName());
            }
        }

        // Spoof names are added after all real players, without rank grouping.
        for (SpoofHandler.SpoofPlayer player : Flash.getInstance().getSpoofHandler().getSpoofPlayers().values()) {
            users.add(UserUtils.formattedName(player.getUuid()));
        }

        sender.sendMessage(CC.translate(StringUtils.join(sorted, "&7, ")));
        // With the whitelist on, the count is the real online count; otherwise
        // SpoofHandler.getSpoofedCount derives it from that number.
        sender.sendMessage(CC.translate("&f(" + (Bukkit.hasWhitelist() ? Bukkit.getOnlinePlayers().size() : SpoofHandler.getSpoofedCount(Bukkit.getOnlinePlayers().size())) + "/" + Bukkit.getMaxPlayers() + ") " + StringUtils.join(users, "&7, ")));
    }
}

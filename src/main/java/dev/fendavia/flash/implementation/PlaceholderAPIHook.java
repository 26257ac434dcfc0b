/*
 * Serves PlaceholderAPI values under the "flash" identifier by turning a placeholder key into text
 * read from the requesting player's User. Each request loads the User through the user handler,
 * then compares the key case-insensitively against fixed rank, name and currency keys. If none of
 * those match, it checks the two punishment keys. Any key not recognised, or a request with no
 * player, yields null.
 */
package dev.fendavia.flash.implementation;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.PunishmentType;

import java.text.NumberFormat;
import java.util.Locale;

import lombok.RequiredArgsConstructor;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

@RequiredArgsConstructor
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final Flash flash;

    public String getIdentifier() {
        return "flash";
    }

    public String getAuthor() {
        return "ExampleAuthor";
    }

    public String getVersion() {
        return "1.0";
    }

    @Override
    public String onPlaceholderRequest(Player player, String holder) {
        // Without a player there is no UUID to look up, so the method returns null before touching
        // the user handler.
        if (player == null) return null;
        User user = this.flash.getUserHandler().tryUser(player.getUniqueId(), true);

        if (holder.equalsIgnoreCase("player_rank_name")) return user.getActiveRank().getName();
        if (holder.equalsIgnoreCase("player_rank_display")) return user.getActiveRank().getDisplayName();
        if (holder.equalsIgnoreCase("player_rank_colored")) return user.getActiveRank().getColoredName();
        // Appending an empty string turns the int weight into text, so a weight of 50 becomes
        // "50".
        if (holder.equalsIgnoreCase("player_rank_weight")) return user.getActiveRank().getWeight() + "";
        if (holder.equalsIgnoreCase("player_rank_prefix")) return user.getActiveRank().getPrefix();
        if (holder.equalsIgnoreCase("player_rank_suffix")) return user.getActiveRank().getSuffix();

        if (holder.equalsIgnoreCase("player_colored_name")) return user.getColoredName();
        if (holder.equalsIgnoreCase("player_display_name")) return user.getDisplayName();
        if (holder.equalsIgnoreCase("player_display_name_no_prefix")) return user.getDisplayNameNoPrefix();

        // English-locale NumberFormat adds comma grouping, so 1234567 coins comes out as
        // "1,234,567".
        if (holder.equalsIgnoreCase("player_coins")) return NumberFormat.getInstance(Locale.ENGLISH).format(user.getCoins());
        if (holder.equalsIgnoreCase("player_credits")) return NumberFormat.getInstance(Locale.ENGLISH).format(user.getJailCredits());


        // The loop walks PunishmentType in declaration order and skips MUTE, WARN and KICK. The
        // first remaining type with an active punishment answers both punishment keys. If no such
        // punishment is active, the loop ends and the method falls through to null.
        for (PunishmentType type : PunishmentType.values()) {
            if (type == PunishmentType.MUTE || type == PunishmentType.WARN || type == PunishmentType.KICK) continue;
            if (user.hasActivePunishment(type)) {
                if (holder.equalsIgnoreCase("punishment_type")) return user.getActivePunishment(type).getType().getDisplay();
                if (holder.equalsIgnoreCase("punishment_time")) return user.getActivePunishment(type).getExpireStringShort();
            }
        }

        return null;
    }

}

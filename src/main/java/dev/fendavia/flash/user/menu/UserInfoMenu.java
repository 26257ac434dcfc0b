/*
 * Shows a summary of one user as a single player-head button at slot 5. The head's lore is built
 * on each getItem call from the user's active grant and rank, coin and jail-credit balances, IP,
 * Discord sync state and four punishment flags, framed by CC.MENU_BAR lines.
 */
package dev.fendavia.flash.user.menu;

import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.UserUtils;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;
import lombok.AllArgsConstructor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class UserInfoMenu extends Menu {

    /**
     * Read by the title and by the nested button, which is an inner class and reaches it through
     * the enclosing menu.
     */
    private User user;
    @Override
    public String getTitle(Player player) {
        return user.getName();
    }

    @Override
    public List<Button> getButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        buttons.add(new UserInfoButton());

        return buttons;
    }


    public class UserInfoButton extends Button {

        @Override
        public int getSlot() {
            return 5;
        }

        @Override
        public ItemStack getItem() {
            List<String> lore = new ArrayList<>();
            // Rank and grant are read once here. The active grant must not be null, because its
            // duration is read directly below.
            Rank rank = user.getActiveRank();
            Grant grant = user.getActiveGrant();

            lore.add(CC.MENU_BAR);
            // A duration of -1 marks a permanent grant. That branch adds "(Permanent)" to the rank
            // line and leaves out Time Left, so a timed grant gets four grant lines and a
            // permanent one gets three.
            if (user.getActiveGrant().getDuration() == -1) {
                lore.add("&eActive Rank&7: " + rank.getColoredName() + " &7(Permanent)");
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eGranted At&7: &c" + grant.getAddedAtDate());
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eGranted By&7: &c" + UserUtils.formattedName(grant.getAddedBy()));
            } else {
                lore.add("&eActive Rank&7: " + rank.getColoredName());
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eTime Left&7: &c" + grant.getExpireString());
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eGranted At&7: &c" + grant.getAddedAtDate());
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eGranted By&7: &c" + UserUtils.formattedName(grant.getAddedBy()));
            }
            // Coin and jail-credit values are appended as raw numbers, with no grouping or
            // formatting.
            lore.add("&eCoins&7: &f⛁" + user.getCoins());
            lore.add("&eJail Credits&7: &f⛁" + user.getJailCredits());
            lore.add("&eIP&7: &f" + user.getIp());

            // The Discord ID line is added only for synced users, so getSyncInformation is read
            // only in that branch.
            if (user.isDiscordSynced()) {
                lore.add("&eSynced&7: &aYes");
                lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eDiscord ID&7: &c" + user.getSyncInformation().getDiscordId());
            } else {
                lore.add("&eSynced&7: &cNo");
            }

            lore.add("&ePunishment Info&7:");
            // Each flag reads Yes when getActivePunishment returns a non-null punishment of that
            // type, and No otherwise.
            lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eMuted&7: " + (user.getActivePunishment(PunishmentType.MUTE) != null ? "&aYes" : "&cNo"));
            lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eBanned&7: " + (user.getActivePunishment(PunishmentType.BAN) != null ? "&aYes" : "&cNo"));
            lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eIP-Banned&7: " + (user.getActivePunishment(PunishmentType.IP_BAN) != null ? "&aYes" : "&cNo"));
            lore.add("&7" + CC.UNICODE_ARROW_RIGHT + " &eBlacklisted&7: " + (user.getActivePunishment(PunishmentType.BLACKLIST) != null ? "&aYes" : "&cNo"));

            lore.add(CC.MENU_BAR);


            // The head material is looked up by name through CompatibleMaterial. Its owner is set
            // to the user's name, and the display name becomes the item name.
            return new ItemBuilder(CompatibleMaterial.getMaterial("PLAYER_HEAD"))
                    .setDurability(3)
                    .setOwner(user.getName())
                    .setName(user.getDisplayName())
                    .setLore(lore)
                    .create();
        }

    }

}

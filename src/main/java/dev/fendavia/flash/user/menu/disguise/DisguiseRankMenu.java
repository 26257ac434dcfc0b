/*
 * Paged menu that lists each rank from the rank handler's sorted list as a wool item and forms the
 * rank step of building a disguise. A click stores the chosen rank on the DisguiseBuilder it was
 * given, then opens DisguiseSkinMenu with that same builder. This lets the skin step read the rank
 * picked here.
 */
package dev.fendavia.flash.user.menu.disguise;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.bukkit.ColorUtil;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;
import lombok.AllArgsConstructor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class DisguiseRankMenu extends PagedMenu {

    /**
     * Shared with the DisguiseSkinMenu opened on click; the rank is written into this object, not
     * a copy.
     */
    private DisguiseBuilder builder;

    @Override
    public String getPageTitle(Player player) {
        return "Select a disguise rank";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        // Buttons keep the order returned by getSortedRanks.
        for (Rank rank : Flash.getInstance().getRankHandler().getSortedRanks()) {
            buttons.add(new RankButton(rank));
        }
        return buttons;
    }

    @AllArgsConstructor
    private class RankButton extends Button {

        public Rank rank;

        @Override
        public int getSlot() {
            return 0;
        }

        @Override
        public ItemStack getItem() {
            // The wool durability comes from the COLOR_MAP entry for the rank's colour, so each
            // item is tinted to match its rank.
            return new ItemBuilder(CompatibleMaterial.getMaterial("WOOL"))
                    .setName(rank.getDisplayName())
                    .setDurability(ColorUtil.COLOR_MAP.get(rank.getColor()).getWoolData())
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            // Clicks from entities that are not players are ignored, so the builder is left
            // unchanged.
            if (!(event.getWhoClicked() instanceof Player)) return;

            Player player = (Player) event.getWhoClicked();

            builder.setRank(this.rank);
            new DisguiseSkinMenu(builder).openMenu(player);
        }
    }
}

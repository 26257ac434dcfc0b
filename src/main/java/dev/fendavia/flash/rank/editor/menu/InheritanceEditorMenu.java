/*
 * Shows one wool button per other rank, lime when that rank's name is in the edited rank's
 * inheritance and red otherwise. A click toggles the name, saves through RankCommand.saveRank and
 * redraws the page.
 */
package dev.fendavia.flash.rank.editor.menu;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Lists every other rank; a click adds it to or removes it from this rank's inheritance.
 */
@AllArgsConstructor
public class InheritanceEditorMenu extends PagedMenu {

    private final Rank rank;

    @Override
    public String getPageTitle(Player player) {
        return "&eInheritance of " + rank.getName();
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        for (Rank other : Flash.getInstance().getRankHandler().getSortedRanks()) {
            // Compared by reference, so the edited rank is never offered as its own parent.
            if (other == rank) continue;
            buttons.add(new Button() {
                @Override
                public ItemStack getItem() {
                    // Evaluated each time the item is drawn, so the redraw after a click shows the
                    // new state.
                    boolean inherited = rank.getInheritance().stream().anyMatch(name -> name.equalsIgnoreCase(other.getName()));
                    return new ItemBuilder(inherited ? Material.LIME_WOOL : Material.RED_WOOL).setName(other.getColoredName())
                            .setLore("&eInherited&7: " + (inherited ? "&aYes" : "&cNo"), " ", "&7Click to toggle.").create();
                }

                @Override
                public void action(InventoryClickEvent event) {
                    // removeIf deletes every case-insensitive match and reports whether any
                    // existed; only when none did is the name added. Clicking Vip while "vip" is
                    // listed removes it.
                    if (!rank.getInheritance().removeIf(name -> name.equalsIgnoreCase(other.getName()))) {
                        rank.getInheritance().add(other.getName());
                    }
                    // The list was changed in place on the shared Rank, so other code sees the
                    // edit before this save.
                    RankCommand.saveRank(rank);
                    update((Player) event.getWhoClicked());
                }
            });
        }
        return buttons;
    }
}

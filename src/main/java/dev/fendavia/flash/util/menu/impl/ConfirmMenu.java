/*
 * Shows a 27-slot yes/no menu with a green wool confirm choice and a red wool cancel choice, each
 * built from the constructor's names and callbacks. A click runs that choice's callback.
 * Afterwards the inventory closes only if this menu is still the player's open menu, so a callback
 * that opened another menu keeps it on screen.
 */
package dev.fendavia.flash.util.menu.impl;

import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Confirm (slot 12) or cancel (slot 16). The callbacks decide where the player goes next; if they open
 * nothing, the menu closes.
 */
@AllArgsConstructor
public class ConfirmMenu extends Menu {

    private final String title;
    private final String confirmName;
    private final String cancelName;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    @Override
    public String getTitle(Player player) {
        return title;
    }

    @Override
    public int getSize(Player player) {
        // A fixed three rows, which Menu's own rounding leaves unchanged.
        return 27;
    }

    @Override
    public List<Button> getButtons(Player player) {
        // Slots are 1-based, so slots 12 and 16 are inventory indexes 11 and 15, both in the
        // middle row.
        return Arrays.asList(new Choice(12, Material.GREEN_WOOL, confirmName, onConfirm), new Choice(16, Material.RED_WOOL, cancelName, onCancel));
    }

    /**
     * A non-static inner class, so its action can call the enclosing menu's isOpen.
     */
    @AllArgsConstructor
    private class Choice extends Button {

        private final int slot;
        private final Material material;
        private final String name;
        private final Runnable callback;

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public ItemStack getItem() {
            return new ItemBuilder(material).setName(name).create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();
            // The callback runs first. If it opened another menu, OPEN now holds that view, isOpen
            // is false and nothing is closed. Otherwise closeInventory fires the close event, and
            // MenuListener then calls close, which removes this menu's entry.
            callback.run();
            if (isOpen(player)) player.closeInventory();
        }
    }
}

package dev.fendavia.flash.util.menu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public abstract class Button {

    // 1-based inventory slot; page buttons keep 0, PagedMenu places them.
    public int getSlot() {
        return 0;
    }

    /**
     * Called on every fill, so the item is rebuilt on each redraw.
     */
    public abstract ItemStack getItem();

    // Buttons without an action ignore clicks.
    public void action(InventoryClickEvent event) {
    }
}

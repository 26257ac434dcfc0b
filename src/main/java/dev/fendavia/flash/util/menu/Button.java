package dev.fendavia.flash.util.menu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public abstract class Button {

    // 1-based inventory slot.
    public abstract int getSlot();

    public abstract ItemStack getItem();

    // Buttons without an action ignore clicks.
    public void action(InventoryClickEvent event) {
    }
}

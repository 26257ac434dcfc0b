// Stand-in for the Paper/Bukkit API: an open view, the top inventory over the player's (raw slots 0-based).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return top.title; }

    public Inventory getInventory(int rawSlot) {
        return rawSlot < 0 || rawSlot >= top.getSize() + 36 ? null : rawSlot < top.getSize() ? top : bottom;
    }

    // Raw slots past the top run over the player's slots 9-35, then the hot bar 0-8.
    public int convertSlot(int rawSlot) {
        int s = rawSlot - top.getSize();
        return s < 0 ? rawSlot : s < 27 ? s + 9 : s - 27;
    }

    public ItemStack getItem(int rawSlot) { return getInventory(rawSlot) == null ? null : getInventory(rawSlot).getItem(convertSlot(rawSlot)); }

    public void setItem(int rawSlot, ItemStack item) {
        if (getInventory(rawSlot) != null) getInventory(rawSlot).setItem(convertSlot(rawSlot), item);
    }
}

// Stand-in for the Paper/Bukkit API: a player's 41 slots (0-35 storage, 0 in hand, 36-39 armour, 40 off hand).
package org.bukkit.inventory;

import org.bukkit.Material;

import java.util.Arrays;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(41, "Inventory"); }

    public ItemStack[] getStorageContents() { return Arrays.copyOfRange(getContents(), 0, 36); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
    public ItemStack[] getExtraContents() { return Arrays.copyOfRange(getContents(), 40, 41); }
    public void setStorageContents(ItemStack[] items) { put(0, 36, items); }
    public void setArmorContents(ItemStack[] items) { put(36, 4, items); }
    public void setExtraContents(ItemStack[] items) { put(40, 1, items); }
    /**
     * The main hand is always slot 0 in this stub, whereas Bukkit uses the player's currently
     * selected hotbar slot.
     */
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getItemInMainHand() { return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0); }

    private void put(int from, int length, ItemStack[] items) {
        for (int i = 0; i < length; i++) setItem(from + i, items != null && i < items.length ? items[i] : null);
    }
}

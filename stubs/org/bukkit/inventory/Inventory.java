// Stand-in for the Paper/Bukkit API: numbered item slots (empty slots are null).
package org.bukkit.inventory;

import org.bukkit.Material;

import java.util.HashMap;

public class Inventory {
    final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { setContents(new ItemStack[0]); }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    // Fills similar stacks up to 64, then empty slots; returns what did not fit.
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            int amount = add[n].getAmount();
            // Slots fill in index order, empty or similar, capped at 64; Bukkit fills partial
            // stacks first and caps at each material's max stack size.
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null) items[i] = add[n].clone();
                else if (!items[i].isSimilar(add[n])) continue;
                else amount += items[i].getAmount();
                items[i].setAmount(Math.min(64, amount));
                amount -= items[i].getAmount();
            }
            if (amount > 0) {
                left.put(n, add[n].clone());
                left.get(n).setAmount(amount);
            }
        }
        return left;
    }
}

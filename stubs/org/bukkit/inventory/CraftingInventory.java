// Stand-in for the Paper/Bukkit API: the crafting grid atop a player's own inventory view.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {

    public CraftingInventory() {
        super(5, "Crafting");
    }
}

/*
 * A button at a caller-given 1-based slot that shows an arrow named "&cGo Back". Clicking it opens
 * the target menu for the clicking player, and openMenu first closes whatever menu that player has
 * open.
 */
package dev.fendavia.flash.util.menu.button;

import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import lombok.AllArgsConstructor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class BackButton extends Button {

    private final int slot;
    private final Menu target;

    @Override
    public int getSlot() {
        return slot;
    }

    @Override
    public ItemStack getItem() {
        return new ItemBuilder(CompatibleMaterial.getMaterial("ARROW")).setName("&cGo Back").create();
    }

    @Override
    public void action(InventoryClickEvent event) {
        // Clicks from a HumanEntity that is not a Player are ignored.
        if (event.getWhoClicked() instanceof Player) target.openMenu((Player) event.getWhoClicked());
    }
}

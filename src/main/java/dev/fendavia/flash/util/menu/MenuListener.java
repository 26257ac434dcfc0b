/*
 * Routes Bukkit inventory events for the menus tracked in Menu.OPEN. A click whose view has the
 * tracked inventory on top is cancelled and handed to the button at raw slot + 1. A close of that
 * same inventory calls the menu's close, and a quit drops the entry. The constructor empties the
 * registry and starts a one-second timer that prunes players who are no longer online and redraws
 * menus whose autoUpdate is true.
 */
package dev.fendavia.flash.util.menu;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Routes clicks and closes of open menus and redraws auto-updating ones every second. Registered when
 * Flash enables.
 */
public class MenuListener implements Listener {

    public MenuListener(Plugin plugin) {
        Menu.OPEN.clear();
        // The timer first runs after 20 ticks and then every 20 ticks. Removing entries while
        // iterating is allowed because OPEN is a ConcurrentHashMap, whose iterators do not throw
        // on concurrent change.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, Menu.View> entry : Menu.OPEN.entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                // Bukkit.getPlayer gives null when no online player has this UUID.
                if (player == null) Menu.OPEN.remove(entry.getKey());
                else if (entry.getValue().menu.autoUpdate()) entry.getValue().menu.update(player);
            }
        }, 20L, 20L);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Menu.View view = Menu.OPEN.get(event.getWhoClicked().getUniqueId());
        // Clicks in any other inventory of the same player, or when no menu is tracked, pass
        // through untouched.
        if (view == null || !view.inventory.equals(event.getView().getTopInventory())) return;

        // Nothing moves in a menu view; clicks in its top part go to the button there.
        event.setCancelled(true);
        // Raw slots count the top inventory first, so 0 to size-1 is the menu. Clicks in the
        // player's own inventory and clicks outside the window stay cancelled but reach no button.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= view.inventory.getSize()) return;

        // Buttons are keyed by 1-based slot, so raw slot 0 maps to the button at slot 1.
        Button button = view.buttons.get(slot + 1);
        if (button != null) button.action(event);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Menu.View view = Menu.OPEN.get(event.getPlayer().getUniqueId());
        // Matching the inventory ensures that only the close of the tracked menu's own inventory
        // reaches close, and not the close of some other inventory.
        if (view != null && view.inventory.equals(event.getInventory()) && event.getPlayer() instanceof Player) {
            view.menu.close((Player) event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A quit removes the entry directly, without calling the menu's close.
        Menu.OPEN.remove(event.getPlayer().getUniqueId());
    }
}

/*
 * Refreshes this server's Redis entry in a task after each join or quit. It also drives the invsee
 * edit view kept in InvseeCommand's editMap and editInventoryMap, both keyed by the viewer's UUID.
 * Clicks on display slots of the view are cancelled, and other slots stay editable. A click on the
 * edit slot copies armor, extra and storage items back to the target. It records an InventoryEdit
 * with the before and after snapshots on the viewer and ends the session. Closing the view or
 * quitting drops both map entries.
 */
package dev.fendavia.flash.server.listener;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.command.essentials.InvseeCommand;
import dev.fendavia.flash.handler.RedisHandler;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.InventoryEdit;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import static dev.fendavia.flash.command.essentials.InvseeCommand.ARMOR_SLOTS;
import static dev.fendavia.flash.command.essentials.InvseeCommand.CONTENTS_START;
import static dev.fendavia.flash.command.essentials.InvseeCommand.EDIT_SLOT;
import static dev.fendavia.flash.command.essentials.InvseeCommand.EXTRA_SLOTS;
import static dev.fendavia.flash.command.essentials.InvseeCommand.GLASS_SLOTS;
import static dev.fendavia.flash.command.essentials.InvseeCommand.HEALTH_SLOT;
import static dev.fendavia.flash.command.essentials.InvseeCommand.POTION_EFFECTS_SLOT;
import static dev.fendavia.flash.command.essentials.InvseeCommand.editInventoryMap;
import static dev.fendavia.flash.command.essentials.InvseeCommand.editMap;

/**
 * Keeps this server's Redis entry fresh on join and quit, and handles the invsee edit view.
 */
public class ServerListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Handed to Tasks.run rather than refreshing inside the event.
        Tasks.run(this::refresh);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearEdit(event.getPlayer().getUniqueId());
        // Next tick, once the player has left the online list.
        Tasks.run(this::refresh);
    }

    private void refresh() {
        // Skipped when Redis is off or no current server is known; the spoof cache is refreshed
        // before update writes the entry.
        if (!RedisHandler.isEnabled() || Flash.getInstance().getServerHandler().getCurrentServer() == null) return;
        Flash.getInstance().getSpoofHandler().cache();
        Flash.getInstance().getServerHandler().update();
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player viewer = (Player) event.getWhoClicked();
        Inventory view = editMap.get(viewer.getUniqueId());
        int slot = event.getRawSlot();
        // Raw slots at or past the view's size belong to the viewer's own inventory below it, so
        // those clicks are ignored.
        if (view == null || event.getInventory() != view || slot < 0 || slot >= view.getSize()) return;

        // Filler, health and potion items are display only.
        boolean fixed = slot == HEALTH_SLOT || slot == POTION_EFFECTS_SLOT || slot == EDIT_SLOT;
        // A slot is also fixed if it matches any glass slot.
        for (int glass : GLASS_SLOTS) fixed |= slot == glass;
        if (fixed) event.setCancelled(true);
        // Only the edit slot goes on to the save; other editable slots keep the normal click.
        if (slot != EDIT_SLOT) return;

        InvseeCommand.FlashInventory before = editInventoryMap.get(viewer.getUniqueId());
        // A missing snapshot or an offline target ends the session without changing anything.
        Player target = before == null ? null : Bukkit.getPlayer(before.getUuid());
        if (target == null) {
            viewer.sendMessage(CC.translate("&cThat player is no longer online."));
            clearEdit(viewer.getUniqueId());
            viewer.closeInventory();
            return;
        }

        PlayerInventory inventory = target.getInventory();
        ItemStack[] armor = new ItemStack[ARMOR_SLOTS.length];
        // ARMOR_SLOTS[i] feeds armor index i, so its order must match what setArmorContents
        // expects.
        for (int i = 0; i < armor.length; i++) armor[i] = view.getItem(ARMOR_SLOTS[i]);
        inventory.setArmorContents(armor);

        ItemStack[] extras = inventory.getExtraContents();
        // Copies only as many slots as both arrays have. An extra slot that is HEALTH_SLOT keeps
        // the target's own item.
        for (int i = 0; i < Math.min(extras.length, EXTRA_SLOTS.length); i++) {
            if (EXTRA_SLOTS[i] != HEALTH_SLOT) extras[i] = view.getItem(EXTRA_SLOTS[i]);
        }
        inventory.setExtraContents(extras);

        ItemStack[] contents = inventory.getStorageContents();
        // View slots from CONTENTS_START up to 44 fill storage from index 0, bounded by whichever
        // of the two runs out first.
        for (int i = 0; i < Math.min(contents.length, 45 - CONTENTS_START); i++) contents[i] = view.getItem(CONTENTS_START + i);
        inventory.setStorageContents(contents);
        target.updateInventory();

        User user = Flash.getInstance().getUserHandler().tryUser(viewer.getUniqueId(), true);
        // before is the snapshot taken when the view opened, and the new FlashInventory is taken
        // after the write, so the record holds both states.
        user.getInventoryEdits().add(new InventoryEdit(before, new InvseeCommand.FlashInventory(target), System.currentTimeMillis()));
        user.save(true);

        // Cleared before closing, so onClose finds no matching entry and does nothing more.
        clearEdit(viewer.getUniqueId());
        viewer.closeInventory();
        viewer.sendMessage(CC.translate("&aSaved your changes to " + target.getName() + "'s inventory."));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Only a close of the edit view itself ends the session; closing any other inventory keeps
        // it.
        if (editMap.get(uuid) == event.getInventory()) clearEdit(uuid);
    }

    private void clearEdit(UUID viewer) {
        editMap.remove(viewer);
        editInventoryMap.remove(viewer);
    }
}

package dev.fendavia.flash.util.menu;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.util.bukkit.CC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * A chest menu of buttons at 1-based slots. The open menu of each player is tracked here; MenuListener
 * routes its clicks and closes.
 */
public abstract class Menu {

    /**
     * Keyed by player UUID, one view per player. A concurrent map lets the update timer remove
     * entries while it iterates.
     */
    static final Map<UUID, View> OPEN = new ConcurrentHashMap<>();
    private static final String OPENING = "opening_menu";

    public abstract String getTitle(Player player);

    public abstract List<Button> getButtons(Player player);

    // Default: the highest button slot rounded up to whole rows.
    public int getSize(Player player) {
        int highest = 0;
        for (Button button : getButtons(player)) highest = Math.max(highest, button.getSlot());
        return highest;
    }

    public boolean autoFill() {
        return false;
    }

    public ItemStack autoFillItem() {
        return null;
    }

    // When true the open menu is redrawn every second.
    public boolean autoUpdate() {
        return false;
    }

    /**
     * Runs when this menu's inventory closes, also when another menu replaces it (the player then has
     * "opening_menu" metadata).
     */
    public void close(Player player) {
        if (isOpen(player)) OPEN.remove(player.getUniqueId());
    }

    protected boolean isOpen(Player player) {
        return getOpenMenu(player) == this;
    }

    // The menu open for the player, or null when none is.
    public static Menu getOpenMenu(Player player) {
        View view = OPEN.get(player.getUniqueId());
        return view == null ? null : view.menu;
    }

    public void openMenu(Player player) {
        UUID uuid = player.getUniqueId();
        View previous = OPEN.get(uuid);

        if (previous != null) {
            // Set before closing so that close handlers can tell a replacement from a real close.
            player.setMetadata(OPENING, new FixedMetadataValue(Flash.getInstance(), true));
            player.closeInventory();
            // If the close event already ran close() and removed the entry, it is not run a second
            // time.
            if (OPEN.get(uuid) == previous) previous.menu.close(player);
        }

        try {
            Map<Integer, Button> buttons = collect(player);
            int size = size(player);
            String title = CC.translate(getTitle(player));
            View view = new View(this, Bukkit.createInventory(null, size, title), title, buttons);
            fill(view);
            // Stored before the inventory opens, so events for the new inventory find this view.
            OPEN.put(uuid, view);
            player.openInventory(view.inventory);
        } finally {
            player.removeMetadata(OPENING, Flash.getInstance());
        }
    }

    // Redraws this menu in place with fresh buttons (reopens it when its title or size changed).
    public void update(Player player) {
        View view = OPEN.get(player.getUniqueId());
        // Only the menu that owns the player's current view may redraw it.
        if (view == null || view.menu != this) return;

        Map<Integer, Button> buttons = collect(player);
        String title = CC.translate(getTitle(player));

        // An inventory's title and size are fixed when it is created, so a change needs a new
        // inventory.
        if (!title.equals(view.title) || size(player) != view.inventory.getSize()) {
            openMenu(player);
            return;
        }

        view.buttons = buttons;
        fill(view);
        player.updateInventory();
    }

    private int size(Player player) {
        // Rounds up to whole rows and keeps the result within 9..54. For example, 10 becomes 18, 0
        // becomes 9 and 60 becomes 54.
        return Math.min(54, Math.max(9, (getSize(player) + 8) / 9 * 9));
    }

    private Map<Integer, Button> collect(Player player) {
        Map<Integer, Button> buttons = new HashMap<>();
        // With duplicate slots the later button wins. Buttons at slot 0 are kept here but never
        // drawn.
        for (Button button : getButtons(player)) buttons.put(button.getSlot(), button);
        return buttons;
    }

    private void fill(View view) {
        Inventory inventory = view.inventory;
        // Cleared first so that slots which lost their button end up empty.
        inventory.clear();

        view.buttons.forEach((slot, button) -> {
            // Converts the 1-based slot to a 0-based index. Slots outside 1..size are skipped
            // without error.
            if (slot >= 1 && slot <= inventory.getSize()) inventory.setItem(slot - 1, button.getItem());
        });

        // Auto-fill needs both the flag and an item.
        if (!autoFill() || autoFillItem() == null) return;

        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            // Runs after the buttons are placed and only fills empty slots, so buttons are never
            // covered.
            if (item == null || item.getType() == Material.AIR) inventory.setItem(i, autoFillItem());
        }
    }

    /**
     * Title and inventory stay fixed for the view's life; buttons, keyed by 1-based slot, are
     * replaced on update.
     */
    @AllArgsConstructor
    static class View {
        final Menu menu;
        final Inventory inventory;
        final String title;
        Map<Integer, Button> buttons;
    }
}

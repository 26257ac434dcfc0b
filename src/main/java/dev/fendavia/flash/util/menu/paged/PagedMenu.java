/*
 * Splits the page buttons into pages over the button slots and adds the global buttons on every
 * page. A previous-page arrow is added when there is an earlier page and a next-page arrow when
 * there is a later one. The page number is kept in this menu instance and is clamped each time the
 * buttons are built. pages() records the viewer before the default slot methods run, because those
 * methods size the menu through getSize(viewer). A page arrow click changes the page and calls
 * update, and because the title then carries the new page number, update reopens the menu.
 */
package dev.fendavia.flash.util.menu.paged;

import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Page buttons are laid out in order over getButtonSlots() (their own slots are ignored); global
 * buttons keep their slots on every page.
 */
public abstract class PagedMenu extends Menu {

    /**
     * One page counter per menu instance, starting at 1 and shared by whoever opens this instance.
     */
    private int page = 1;
    // The player being rendered for, so the player-less slot defaults can use getSize.
    private Player viewer;

    public abstract String getPageTitle(Player player);

    public abstract List<Button> getPageButtons(Player player);

    public List<Button> getGlobalButtons(Player player) {
        return new ArrayList<>();
    }

    // 1-based slots for page buttons; default every slot but the bottom row.
    public int[] getButtonSlots() {
        // Example: a 54-slot menu gives 45 slots, numbered 1 to 45, and a 9-slot menu gives none.
        int[] slots = new int[Math.max(0, getSize(viewer) - 9)];
        for (int i = 0; i < slots.length; i++) slots[i] = i + 1;
        return slots;
    }

    public int getPreviousButtonSlot() {
        // The first slot of the bottom row, for example 54 - 8 = 46. The next-page arrow takes the
        // last slot, 54.
        return getSize(viewer) - 8;
    }

    public int getNextPageButtonSlot() {
        return getSize(viewer);
    }

    // Default: enough rows for the page buttons (at most 5) plus a bottom row, and room for the global buttons.
    @Override
    public int getSize(Player player) {
        // Example: 20 page buttons give (20+8)/9 = 3 rows plus the bottom row, so 36 slots. 60
        // page buttons give 7 rows, capped at 5, so 54 slots.
        int rows = Math.min(5, Math.max(1, (getPageButtons(player).size() + 8) / 9));
        int size = (rows + 1) * 9;
        // A global button at slot 40 raises the size to (40+8)/9*9 = 45.
        for (Button button : getGlobalButtons(player)) size = Math.max(size, (button.getSlot() + 8) / 9 * 9);
        return Math.min(54, size);
    }

    @Override
    public String getTitle(Player player) {
        int pages = pages(player, getPageButtons(player).size());
        // The page shown is capped at the page count, since page may not yet be clamped here. A
        // single page adds no suffix.
        return getPageTitle(player) + (pages > 1 ? " (" + Math.min(page, pages) + "/" + pages + ")" : "");
    }

    @Override
    public List<Button> getButtons(Player player) {
        List<Button> entries = getPageButtons(player);
        int pages = pages(player, entries.size());
        int[] slots = getButtonSlots();
        // Clamped before use, so a page left past the end by a shrinking list shows the last page
        // instead.
        page = Math.min(Math.max(page, 1), pages);

        List<Button> buttons = new ArrayList<>(getGlobalButtons(player));
        // Example: page 2 with 45 slots per page starts at entry index 45.
        int start = (page - 1) * slots.length;

        for (int i = 0; i < slots.length && start + i < entries.size(); i++) {
            // Entries fill the slots in order, and the loop stops at whichever ends first, the
            // slots or the remaining entries.
            buttons.add(new PlacedButton(slots[i], entries.get(start + i)));
        }

        // The arrows are added last. collect keys by slot, so an arrow replaces any earlier button
        // at the same slot.
        if (page > 1) buttons.add(new PageButton(getPreviousButtonSlot(), -1, pages));
        if (page < pages) buttons.add(new PageButton(getNextPageButtonSlot(), 1, pages));
        return buttons;
    }

    private int pages(Player player, int entries) {
        // Set first, so getButtonSlots below sizes for this player.
        this.viewer = player;
        int perPage = getButtonSlots().length;
        // Ceiling division, for example 46 entries at 45 per page give 2 pages. No slots, or no
        // entries, still give 1 page.
        return perPage == 0 ? 1 : Math.max(1, (entries + perPage - 1) / perPage);
    }

    /**
     * Gives a page entry its assigned slot while its item and action stay the wrapped button's
     * own.
     */
    @AllArgsConstructor
    private static class PlacedButton extends Button {

        private final int slot;
        private final Button button;

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public ItemStack getItem() {
            return button.getItem();
        }

        @Override
        public void action(InventoryClickEvent event) {
            button.action(event);
        }
    }

    @AllArgsConstructor
    private class PageButton extends Button {

        private final int slot;
        private final int direction;
        private final int pages;

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public ItemStack getItem() {
            // The label shows the page the arrow leads to, so on page 1 of 3 the next arrow reads
            // (2/3).
            return new ItemBuilder(CompatibleMaterial.getMaterial("ARROW"))
                    .setName((direction < 0 ? "&ePrevious Page" : "&eNext Page") + " &7(" + (page + direction) + "/" + pages + ")")
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            // Not clamped here. getButtons clamps the page during the update that follows.
            page += direction;
            update((Player) event.getWhoClicked());
        }
    }
}

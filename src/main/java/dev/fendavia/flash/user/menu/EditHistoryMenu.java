/*
 * Draws one recorded inventory edit as a menu that shows either the before or the after snapshot.
 * The constructor starts on the before snapshot. getButtons reads whichever snapshot the mutable
 * inventory field holds and lays its armour, extras and main contents into fixed slots, with glass
 * panes around them. Clicking the info button swaps that field between the two snapshots, so the
 * next build of the buttons shows the other side.
 */
package dev.fendavia.flash.user.menu;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.command.essentials.InvseeCommand;
import dev.fendavia.flash.user.model.InventoryEdit;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.UserUtils;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;
import lombok.AllArgsConstructor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class EditHistoryMenu extends Menu {

    /**
     * Armour pieces are read in array order, so armor[0] goes to slot 0 and armor[3] to slot 3.
     */
    public static int[] ARMOR_SLOTS = new int[] {
            0, 1, 2, 3
    };
    /**
     * Main contents fill slots 9 through 44, which reads 36 entries from the snapshot's contents
     * array.
     */
    public static int CONTENTS_START = 9;
    public static int INFO_SLOT = 7;
    /**
     * Extra items fill these two slots only while the snapshot's extras array has an entry for
     * them.
     */
    public static int[] EXTRA_SLOTS = new int[] {
            5, 6
    };
    public static int[] GLASS_SLOTS = new int[] {
            4, 45, 46, 47, 48, 49, 50, 51, 52, 53
    };
    private final InventoryEdit edit;
    /**
     * The snapshot on display. It always points at one of the edit's two snapshots and is compared
     * to edit.getBefore() by reference, so getBefore must return the same object on each call.
     */
    private InvseeCommand.FlashInventory inventory;

    public EditHistoryMenu(InventoryEdit edit) {
        this.edit = edit;
        this.inventory = edit.getBefore();
    }

    @Override
    public String getTitle(Player player) {
        return "Inventory Edit";
    }

    @Override
    public List<Button> getButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        int i = 0;
        // i walks the armour array alongside the slot list. A null or air piece leaves its slot
        // empty, but i has already advanced, so later pieces keep their place.
        for (int slot : ARMOR_SLOTS) {
            ItemStack stack = inventory.armor[i++];
            if (stack == null) continue;
            if (stack.getType() == Material.AIR) continue;

            buttons.add(new ItemButton(slot, stack));
        }
        i = 0;
        // i advances only when an extra exists. With a one-entry extras array, slot 5 gets
        // extras[0] and slot 6 stays empty.
        for (int slot : EXTRA_SLOTS) {
            if (inventory.extras.length > i) {
                ItemStack stack = inventory.extras[i++];
                if (stack == null) continue;
                if (stack.getType() == Material.AIR) continue;

                buttons.add(new ItemButton(slot, stack));
            }
        }
        i = 0;
        // j runs from 9 to 44, so contents must hold at least 36 entries: contents[0] lands in
        // slot 9 and contents[35] in slot 44.
        for (int j = CONTENTS_START; j < 45; j++) {
            ItemStack stack = inventory.contents[i++];
            if (stack == null) continue;
            if (stack.getType() == Material.AIR) continue;

            buttons.add(new ItemButton(j, stack));
        }

        // Panes are added after the items and always cover slot 4 and the bottom row, 45 to 53.
        for (int slot : GLASS_SLOTS) {
            buttons.add(new ItemButton(slot, new ItemBuilder(Material.WHITE_STAINED_GLASS_PANE).setName(" ").create()));
        }

        buttons.add(new InfoButton());

        return buttons;
    }

    @Override
    public boolean autoUpdate() {
        return true;
    }

    @AllArgsConstructor
    public class ItemButton extends Button {

        private int slot;
        private ItemStack stack;

        /**
         * Reports one past the stored slot, so armour slot 0 becomes 1 and glass slot 53 becomes
         * 54. Every button in this menu is shifted the same way.
         */
        @Override
        public int getSlot() {
            return slot + 1;
        }

        @Override
        public ItemStack getItem() {
            return stack;
        }
    }

    public class InfoButton extends Button  {

        @Override
        public int getSlot() {
            // Uses the same one-step shift as ItemButton: INFO_SLOT 7 gives 8.
            return INFO_SLOT + 1;
        }

        @Override
        public ItemStack getItem() {
            // The date pattern is SimpleDateFormat's locale default; only the time zone comes from
            // configuration.
            SimpleDateFormat format = new SimpleDateFormat();
            format.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));

            // The owner shown is the UUID of the snapshot on display. The hint names the other
            // snapshot, using the same reference check that the click uses.
            return new ItemBuilder(Material.BOOK)
                    .setName("&e&lInventory Info")
                    .setLore(Arrays.asList(
                            " ",
                            " &eEdited whom&7: &f" + UserUtils.formattedName(inventory.getUuid()),
                            " &eEdited at&7: &f" + format.format(new Date(edit.getEditedAt())),
                            " ",
                            " &7&oClick to view the " + (inventory == edit.getBefore() ? "after" : "before") + " inventory.",
                            " "
                    ))
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            // Toggles the snapshot on display; the change appears once the buttons are built
            // again.
            inventory = inventory == edit.getBefore() ? edit.getAfter() : edit.getBefore();
        }
    }

}

/*
 * Lists every inventory edit stored on one user as a paged menu of book buttons, one per edit, in
 * the order getInventoryEdits returns them. Each book names the user, the owner of the edited
 * inventory (taken from the before snapshot) and the time of the edit. Clicking a book opens an
 * EditHistoryMenu for that edit to the player who clicked.
 */
package dev.fendavia.flash.user.menu;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.InventoryEdit;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.UserUtils;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;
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

@AllArgsConstructor
public class EditHistorySelectionMenu extends PagedMenu {

    /**
     * The user whose edits are listed; the titles and each button's name use its name.
     */
    private User user;

    @Override
    public String getPageTitle(Player player) {
        return user.getName() + "'s Edit History";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // No filtering or sorting happens here, so an empty edit list gives a page with no edit
        // buttons.
        for (InventoryEdit edit : this.user.getInventoryEdits()) {
            buttons.add(new InventoryButton(edit));
        }

        return buttons;
    }

    @Override
    public String getTitle(Player player) {
        return this.user.getName() + "'s Edit History";
    }

    @AllArgsConstructor
    public class InventoryButton extends Button {

        private InventoryEdit edit;

        @Override
        public int getSlot() {
            return 0;
        }

        @Override
        public ItemStack getItem() {
            // Uses the default SimpleDateFormat pattern with the configured time zone, the same as
            // the info book in EditHistoryMenu.
            SimpleDateFormat format = new SimpleDateFormat();
            format.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));

            return new ItemBuilder(Material.BOOK)
                    .setName(user.getName() + " edited " + UserUtils.formattedName(edit.getBefore().getUuid()) + "&f's Inventory")
                    .setLore(Arrays.asList(
                            " ",
                            " &eEdited at&7: &f" + format.format(new Date(edit.getEditedAt())),
                            " ",
                            " &7&oClick to view the inventory history.",
                            " "
                    ))
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            // Clicks by entities that are not players are ignored, because the history menu is
            // opened for a Player.
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();

            // A new EditHistoryMenu is built on each click, so it always starts on the before
            // snapshot.
            new EditHistoryMenu(this.edit).openMenu(player);
        }
    }

}

/*
 * Pages through the sales in the user handler's sales map, showing one painting per sale. Each
 * painting's lore comes from the sale-menu.buttons.sale-format string list, filled in with time
 * left, discount, packages, exclusions and categories. Size, page slots, next and previous slots
 * and fill all come from the sale GUI settings. Every page also carries the configured placeholder
 * items and a back button to the main coin shop.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.model.ShopSale;
import dev.fendavia.flash.util.StringUtils;
import dev.fendavia.flash.util.TimeUtils;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.button.BackButton;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ShopSaleMenu extends PagedMenu {
    @Override
    public String getPageTitle(Player player) {
        return CC.translate(Flash.getInstance().getUserHandler().getSaleGUISettings().getTitle());
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Each sale's item is built once here and handed to SaleButton, so its time-left text is
        // fixed when the page buttons are requested, not on each draw.
        for (ShopSale sale : Flash.getInstance().getUserHandler().getSales().values()) {
            buttons.add(new SaleButton(
                    new ItemBuilder(Material.PAINTING)
                            .setName(sale.getDisplayName())
                            .setLore(
                                    Flash.getInstance().getUserHandler().getCoinShopConfig().getStringList("sale-menu.buttons.sale-format"),
                                    "%time-left%", TimeUtils.formatLongIntoDetailedString((sale.getTimeLeft() - System.currentTimeMillis()) / 1000),
                                    "%discount-type%", sale.getDiscount() == null ? "Not Set" : sale.getDiscount().getType(),
                                    "%discount-value%", sale.getDiscount() == null ? "Not Set" : sale.getDiscount().format(),
                                    "%packages%", StringUtils.join(sale.getPackages(), ", "),
                                    "%exclusions%", StringUtils.join(sale.getExclusions(), ", "),
                                    "%categories%", StringUtils.join(sale.getCategories(), ", ")
                            )
                            .addItemFlag(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES)
                            .create()
            ));
        }

        return buttons;
    }

    @Override
    public List<Button> getGlobalButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Each placeholder entry maps a slot to an item and becomes a FillerButton drawn at that
        // slot.
        Flash.getInstance().getUserHandler().getSaleGUISettings().getPlaceholderItems().forEach((key, value) -> buttons.add(new FillerButton(key, value)));
        // The back target is a new CoinShopMenu for a User fetched by UUID each time global
        // buttons are built.
        buttons.add(new BackButton(
                Flash.getInstance().getUserHandler().getCoinShopConfig().getInt("sale-menu-settings.back-button.slot"),
                new CoinShopMenu(Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true))
        ));

        return buttons;
    }

    @Override
    public int getSize(Player player) {
        return Flash.getInstance().getUserHandler().getSaleGUISettings().getSize();
    }

    @Override
    public int[] getButtonSlots() {
        // Slots that page buttons are laid into, as set in the sale GUI settings.
        return Flash.getInstance().getUserHandler().getSaleGUISettings().getButtonSlots();
    }

    @Override
    public ItemStack autoFillItem() {
        return Flash.getInstance().getUserHandler().getSaleGUISettings().getAutoFillItem();
    }

    @Override
    public boolean autoFill() {
        return Flash.getInstance().getUserHandler().getSaleGUISettings().isAutoFill();
    }

    @Override
    public int getNextPageButtonSlot() {
        return Flash.getInstance().getUserHandler().getSaleGUISettings().getNextSlot();
    }

    @Override
    public int getPreviousButtonSlot() {
        return Flash.getInstance().getUserHandler().getSaleGUISettings().getPreviousSlot();
    }

    public class SaleButton extends Button {

        /**
         * Prebuilt sale item, returned unchanged on every draw.
         */
        private ItemStack stack;

        @Override
        public int getSlot() {
            // Every sale returns slot 0, so their order in the page list is what separates them.
            return 0;
        }

        @Override
        public ItemStack getItem() {
            return this.stack;
        }

        public SaleButton(final ItemStack stack) {
            this.stack = stack;
        }
    }

    /**
     * Draws a fixed item at a fixed slot taken from the placeholder settings; it has no action
     * override of its own.
     */
    public class FillerButton extends Button {

        private int slot;
        private ItemStack stack;

        @Override
        public int getSlot() {
            return this.slot;
        }

        @Override
        public ItemStack getItem() {
            return this.stack;
        }

        public FillerButton(final int slot, final ItemStack stack) {
            this.slot = slot;
            this.stack = stack;
        }
    }
}

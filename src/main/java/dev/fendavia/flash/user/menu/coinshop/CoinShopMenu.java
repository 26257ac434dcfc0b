/*
 * Builds the main coin-shop menu for one User: one button per configured shop category, plus a
 * cart button when the coin shop config enables it. Title, size and fill come from the shared coin
 * shop GUI settings, with the coin count and player names substituted into the title. Clicking a
 * category opens a CategoryMenu with no highlighted slot. Clicking the cart opens a CartMenu for a
 * User looked up again by UUID.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.ShopCategory;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class CoinShopMenu extends Menu {

    /**
     * User whose coin balance fills the %coins% placeholders in the title and in the category
     * items.
     */
    private User user;

    @Override
    public String getTitle(Player player) {
        // replaceAll treats each placeholder as a regular expression. Coins are formatted with
        // English grouping, so 1234567 becomes 1,234,567.
        return CC.translate(Flash.getInstance().getUserHandler().getCoinsShopGUISettings().getTitle()
        		.replaceAll("%coins%", NumberFormat.getInstance(Locale.ENGLISH).format(this.user.getCoins()))
        		.replaceAll("%player_name%", player.getName())
        		.replaceAll("%player_display%", player.getDisplayName()));
    }

    @Override
    public int getSize(Player player) {
        return Flash.getInstance().getUserHandler().getCoinsShopGUISettings().getSize();
    }

    @Override
    public boolean autoFill() {
        return Flash.getInstance().getUserHandler().getCoinsShopGUISettings().isAutoFill();
    }

    @Override
    public ItemStack autoFillItem() {
        return Flash.getInstance().getUserHandler().getCoinsShopGUISettings().getAutoFillItem();
    }
    
    @Override
    public List<Button> getButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        for (ShopCategory category : Flash.getInstance().getUserHandler().getCoinShopCategories()) {
        	buttons.add(new CategoryButton(category, player));
        }
        
        // The cart button is added only when menu-settings.buttons.cart.enabled reads as true.
        if (Flash.getInstance().getUserHandler().getCoinShopConfig().getBoolean("menu-settings.buttons.cart.enabled")) {
            buttons.add(new CartButton());
        }

        return buttons;
    }

    public class CategoryButton extends Button {

        private ShopCategory category;
        /**
         * Player captured when the menu was built, used only for the name placeholders; action
         * uses the clicking player instead.
         */
        private Player player;

        @Override
        public int getSlot() {
            return this.category.getSlot();
        }

        @Override
        public ItemStack getItem() {
        	return new ItemBuilder(this.category.getDisplayItem())
        			.formatLore("%coins%", NumberFormat.getInstance(Locale.ENGLISH).format(user.getCoins()),
        			"%player_name%", player.getName(),
        			"%player_display%", player.getDisplayName())
        			.create();
        }

        @Override
        public void action(InventoryClickEvent event) {
        	if (!(event.getWhoClicked() instanceof Player)) return;
        	
        	Player player = (Player) event.getWhoClicked();
        	// Passing -1 opens the category with no item marked as just added.
        	new CategoryMenu(user, this.category, -1).openMenu(player);
        }

        public CategoryButton(final ShopCategory category, final Player player) {
            this.category = category;
            this.player = player;
        }
    }
    

    public class CartButton extends Button {

        @Override
        public int getSlot() {
            // The slot is read from the config on each call rather than cached.
            return Flash.getInstance().getUserHandler().getCoinShopConfig().getInt("menu-settings.buttons.cart.slot");
        }

        @Override
        public ItemStack getItem() {
            return Flash.getInstance().getUserHandler().getCartMenuItem();
        }

        @Override
        public void action(InventoryClickEvent event) {
        	if (!(event.getWhoClicked() instanceof Player)) return;
        	
        	Player player = (Player) event.getWhoClicked();
            // The User is looked up again by UUID here instead of reusing the menu's user field.
            new CartMenu(Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true)).openMenu(player);
        }
    }

    public CoinShopMenu(final User user) {
        this.user = user;
    }
}

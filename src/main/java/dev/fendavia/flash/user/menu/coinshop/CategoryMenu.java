/*
 * Shows one coin-shop category as a menu whose buttons are the shop items tagged with that
 * category's name. The title, size and fill come from the category's settings. Clicking an item
 * appends its config file name, minus ".yml", to the user's cart, stores the clicked slot in
 * lastClicked and redraws, so that slot shows a green confirmation wool. Closing the menu reopens
 * the main coin shop unless the player carries "opening_menu" metadata.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.ShopCategory;
import dev.fendavia.flash.user.model.ShopItem;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class CategoryMenu extends Menu {

    private User user;
    private ShopCategory category;
    /**
     * Slot of the last item added, read by every ShopItemButton of this menu instance; -1 means
     * none, so all items draw normally.
     */
    private int lastClicked = -1;

    @Override
    public String getTitle(Player player) {
        return CC.translate(this.category.getSettings().getTitle());
    }

    @Override
    public int getSize(Player player) {
        return this.category.getSettings().getSize();
    }

    @Override
    public boolean autoFill() {
        return this.category.getSettings().isAutoFill();
    }

    @Override
    public ItemStack autoFillItem() {
        return this.category.getSettings().getAutoFillItem();
    }
    
    @Override
    public List<Button> getButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        
        // Scans the full item list and keeps only items whose category string equals this
        // category's name, so a category with no matching items yields no buttons.
        for (ShopItem item : Flash.getInstance().getUserHandler().getCoinShopItems()) {
        	if (!item.getCategory().equals(this.category.getName())) continue;
        	buttons.add(new ShopItemButton(item, player));
        }

        return buttons;
    }

    public class ShopItemButton extends Button {

        private ShopItem item;
        private Player player;

        @Override
        public int getSlot() {
            return this.item.getSlot();
        }

        @Override
        public ItemStack getItem() {
        	// Only the button whose own slot equals lastClicked swaps to the confirmation wool.
        	// For example, after clicking the item in slot 13, lastClicked is 13 and only that
        	// button returns the green wool until a new CategoryMenu is built.
        	if (lastClicked != -1) {
        		if (lastClicked == this.item.getSlot()) {
        			return new ItemBuilder(Material.GREEN_WOOL).setName("&a&lITEM ADDED").create();
        		}
        	}
        	
        	// Lore placeholders are filled on each redraw; coins use English grouping, so 12500
        	// shows as 12,500.
        	return new ItemBuilder(this.item.getDisplayItem())
        			.formatLore("%cost%", this.item.getDisplayPrice(),
        			"%coins%", NumberFormat.getInstance(Locale.ENGLISH).format(user.getCoins()),
        			"%player_name%", player.getName(),
        			"%player_display%", player.getDisplayName())
        			.create();
        }

        @Override
        public void action(InventoryClickEvent event) {
        	if (!(event.getWhoClicked() instanceof Player)) return;
        	
        	Player player = (Player) event.getWhoClicked();
        	
        	
        	// The count compared with the limit comes from the user's collected-items map,
        	// defaulting to 0 when the item has no entry.
        	int cart = user.getCollectedItems().getOrDefault(this.item, 0);
        	
        	if (cart >= this.item.getCartLimit()) {
        		player.sendMessage(CC.translate("&cThe limit of this item is " + this.item.getCartLimit() + "."));
        		return;
        	}
        	
        	user.getCart().add(this.item.getConfig().getFileName().replace(".yml", ""));
        	player.sendMessage(CC.translate("&aYou have just added " + this.item.getDisplayName() + "&a to your cart! You now have " + (cart + 1) + "x of these in your cart."));
            // Recording the slot before update(player) makes the redraw show the confirmation on
            // the clicked item.
            lastClicked = this.item.getSlot();
            update(player);
        }

        public ShopItemButton(final ShopItem item, final Player player) {
            this.item = item;
            this.player = player;
        }
    }
    
	@Override
	public void close(Player player) {
		super.close(player);
        // Reopening is handed to Tasks.run instead of being done inline within close, and a User
        // is fetched again by UUID for the new menu.
        if (!player.hasMetadata("opening_menu")) {
        	Tasks.run(() -> {
            	new CoinShopMenu(Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true)).openMenu(player);
        	});
        }
	}

    public CategoryMenu(final User user, final ShopCategory category, final int lastClicked) {
        this.user = user;
        this.category = category;
        this.lastClicked = lastClicked;
    }
}

package dev.fendavia.flash.user.model;

import dev.fendavia.flash.util.Config;
import dev.fendavia.flash.util.bukkit.ItemUtils;
import lombok.Getter;

import org.bukkit.inventory.ItemStack;

/**
 * A coin-shop category, the section categories.<name> of the coin-shop config: its slot and
 * display item in the main shop and the layout of its own menu ("menu").
 */
@Getter
public class ShopCategory {

    private final String name;
    private final int slot;
    private final ItemStack displayItem;
    private final GUISettings settings;

    public ShopCategory(Config config, String name) {
        String path = "categories." + name;

        this.name = name;
        this.slot = config.getInt(path + ".slot");
        this.displayItem = ItemUtils.itemStackFromConfigSect(path + ".display-item", config);
        // Throws if categories.<name>.menu is missing, so a category without a menu cannot be
        // built.
        this.settings = new GUISettings(config, path + ".menu");
    }

    /**
     * A copy, since menus format its lore in place.
     */
    public ItemStack getDisplayItem() {
        // Callers that change the returned item leave the stored one untouched.
        return this.displayItem.clone();
    }

}

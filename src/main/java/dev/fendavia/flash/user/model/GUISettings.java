/*
 * Reads one menu layout from a config section once, at construction, into final fields that menus
 * read through the getters; every key but the section itself falls back to a default.
 */
package dev.fendavia.flash.user.model;

import dev.fendavia.flash.util.Config;
import dev.fendavia.flash.util.bukkit.ItemUtils;
import lombok.Getter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Layout of one coin-shop menu, read from a section of the coin-shop config: title, size,
 * auto-fill(-item), placeholder-items (1-based slot → item), button-slots, next-slot, previous-slot.
 */
@Getter
public class GUISettings {

    private final String title;
    private final int size;
    private final boolean autoFill;
    private final ItemStack autoFillItem;
    private final Map<Integer, ItemStack> placeholderItems = new LinkedHashMap<>();
    private final int[] buttonSlots;
    private final int nextSlot, previousSlot;

    public GUISettings(Config config, String path) {
        ConfigurationSection section = config.getConfigurationSection(path);
        // A missing section fails at construction rather than producing an empty menu later.
        if (section == null) throw new IllegalArgumentException("Missing section " + path + " in " + config.getFileName());

        this.title = section.getString("title", "");
        this.size = section.getInt("size", 27);
        this.autoFill = section.getBoolean("auto-fill", false);
        // Items are read by full config path because ItemUtils takes the path and the whole
        // Config; without the key the item stays null.
        this.autoFillItem = section.contains("auto-fill-item") ? ItemUtils.itemStackFromConfigSect(path + ".auto-fill-item", config) : null;

        ConfigurationSection placeholders = section.getConfigurationSection("placeholder-items");
        if (placeholders != null) {
            // Each key must be an integer slot, or Integer.parseInt throws NumberFormatException;
            // the LinkedHashMap keeps the config's key order.
            for (String slot : placeholders.getKeys(false)) {
                this.placeholderItems.put(Integer.parseInt(slot), ItemUtils.itemStackFromConfigSect(path + ".placeholder-items." + slot, config));
            }
        }

        this.buttonSlots = section.getIntegerList("button-slots").stream().mapToInt(Integer::intValue).toArray();
        // Both defaults derive from size: for size 27, next-slot defaults to 27 and previous-slot
        // to 19.
        this.nextSlot = section.getInt("next-slot", this.size);
        this.previousSlot = section.getInt("previous-slot", this.size - 8);
    }

}

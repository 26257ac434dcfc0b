/*
 * Builds items from configuration sections, and turns item arrays into one Base64 string and back.
 * The encoder writes a JSON array with one entry per slot, JsonNull for empty ones, and the
 * decoder reads it by position, so arrays keep their length and empty slots. Only material,
 * amount, display name, lore and enchantment levels are carried; other item data is not written.
 */
package dev.fendavia.flash.util.bukkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtils {

    // Item from a section like {material: DIAMOND_SWORD, amount: 1, name: "&bSword", lore: [..]}.
    public static ItemStack itemStackFromConfigSect(String path, ConfigurationSection config) {
        // Missing or unknown materials give BARRIER; the amount defaults to 1 and anything below 1
        // is raised to 1.
        ItemStack stack = new ItemStack(CompatibleMaterial.getMaterial(config.getString(path + ".material")), Math.max(1, config.getInt(path + ".amount", 1)));
        ItemBuilder builder = new ItemBuilder(stack).setLore(config.getStringList(path + ".lore"));
        // Without a name key the item keeps its default name.
        if (config.contains(path + ".name")) builder.setName(config.getString(path + ".name"));
        return builder.create();
    }

    // Each slot becomes [material, amount, name, lore, enchantments] (null slots kept) as JSON, then Base64.
    public static String itemStackArrayToBase64(ItemStack[] items) {
        JsonArray array = new JsonArray();

        for (ItemStack item : items) {
            if (item == null) {
                array.add(JsonNull.INSTANCE);
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            JsonArray entry = new JsonArray();
            entry.add(item.getType().name());
            entry.add(item.getAmount());
            // Adding a null string stores JsonNull, which the decoder checks for.
            entry.add(meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null);
            JsonArray lore = new JsonArray();
            if (meta != null && meta.hasLore()) meta.getLore().forEach(lore::add);
            entry.add(lore);
            JsonObject enchants = new JsonObject();
            // Only the key part is written, e.g. "sharpness"; the decoder assumes the minecraft
            // namespace.
            item.getEnchantments().forEach((enchant, level) -> enchants.addProperty(enchant.getKey().getKey(), level));
            entry.add(enchants);
            array.add(entry);
        }

        // UTF-8 keeps the section signs of coloured names and lore intact through the round trip.
        return Base64.getEncoder().encodeToString(array.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static ItemStack[] itemStackArrayFromBase64(String data) {
        JsonArray array = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonArray();
        ItemStack[] items = new ItemStack[array.size()];

        for (int i = 0; i < items.length; i++) {
            if (array.get(i).isJsonNull()) continue;
            JsonArray entry = array.get(i).getAsJsonArray();
            // Position matters: 0 material, 1 amount, 2 name, 3 lore, 4 enchantments.
            ItemStack item = new ItemStack(CompatibleMaterial.getMaterial(entry.get(0).getAsString()), entry.get(1).getAsInt());
            ItemMeta meta = item.getItemMeta();

            if (meta != null) {
                if (!entry.get(2).isJsonNull()) meta.setDisplayName(entry.get(2).getAsString());
                List<String> lore = new ArrayList<>();
                entry.get(3).getAsJsonArray().forEach(line -> lore.add(line.getAsString()));
                // Empty lore is left unset rather than set to an empty list.
                if (!lore.isEmpty()) meta.setLore(lore);
                item.setItemMeta(meta);
            }

            for (Map.Entry<String, JsonElement> enchant : entry.get(4).getAsJsonObject().entrySet()) {
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchant.getKey()));
                // Unknown keys are skipped; the unsafe call keeps levels above the normal maximum.
                if (enchantment != null) item.addUnsafeEnchantment(enchantment, enchant.getValue().getAsInt());
            }
            items[i] = item;
        }

        return items;
    }
}

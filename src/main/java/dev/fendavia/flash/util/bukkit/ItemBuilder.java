/*
 * Edits one ItemStack through chained calls that each return the builder; create hands out that
 * same stack, so calls made afterwards still change it. Every meta change goes through meta(),
 * which fetches the item meta, applies the edit and stores it back, and silently does nothing for
 * items that have no meta.
 */
package dev.fendavia.flash.util.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

// Builds an item; names and lore are translated ('&' codes).
public class ItemBuilder {

    private final ItemStack stack;

    public ItemBuilder(Material material) {
        this.stack = new ItemStack(material);
    }

    // Works on a copy, so shared template items keep their placeholders.
    public ItemBuilder(ItemStack stack) {
        this.stack = stack.clone();
    }

    public ItemBuilder setName(String name) {
        return meta(meta -> meta.setDisplayName(CC.translate(name)));
    }

    public ItemBuilder setLore(String... lines) {
        return setLore(Arrays.asList(lines));
    }

    public ItemBuilder setLore(List<String> lines) {
        return meta(meta -> meta.setLore(CC.translate(lines)));
    }

    // Replaces each key with its value (pairs: key, value, ...) in every line.
    public ItemBuilder setLore(List<String> lines, Object... pairs) {
        // Placeholders are filled before setLore translates the lines.
        return setLore(lines.stream().map(line -> CC.replace(line, pairs)).collect(Collectors.toList()));
    }

    // Replaces placeholders in the item's current lore.
    public ItemBuilder formatLore(Object... pairs) {
        ItemMeta meta = stack.getItemMeta();
        // The current lore is already translated; translating it again changes nothing, so only
        // the placeholders differ.
        return meta == null || !meta.hasLore() ? this : setLore(meta.getLore(), pairs);
    }

    public ItemBuilder setDurability(int durability) {
        // Cast to short, so values beyond 32,767 wrap, e.g. 40,000 becomes -25,536.
        stack.setDurability((short) durability);
        return this;
    }

    public ItemBuilder setOwner(String name) {
        return meta(meta -> {
            // Items whose meta is not a skull keep their meta unchanged.
            if (meta instanceof SkullMeta) ((SkullMeta) meta).setOwner(name);
        });
    }

    // Skin texture (the base64 "textures" value) of a player head; blank values are ignored.
    public ItemBuilder setCustomTexture(String texture) {
        if (texture == null || texture.isBlank()) return this;
        return meta(meta -> {
            if (!(meta instanceof SkullMeta)) return;
            // The profile id is derived from the texture text, so the same texture always gets the
            // same id.
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(texture.getBytes()));
            profile.setProperty(new ProfileProperty("textures", texture));
            ((SkullMeta) meta).setPlayerProfile(profile);
        });
    }

    public ItemBuilder addItemFlag(ItemFlag... flags) {
        return meta(meta -> meta.addItemFlags(flags));
    }

    public ItemStack create() {
        return stack;
    }

    private ItemBuilder meta(Consumer<ItemMeta> edit) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            edit.accept(meta);
            // getItemMeta hands back a copy, so edits only reach the item once it is set back.
            stack.setItemMeta(meta);
        }
        return this;
    }
}

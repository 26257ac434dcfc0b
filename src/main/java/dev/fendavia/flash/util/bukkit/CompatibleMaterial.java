/*
 * Resolves material names typed in configuration, tolerating case, spaces and a few legacy names.
 */
package dev.fendavia.flash.util.bukkit;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

// Material by name, legacy (pre-1.13) names included; never null (unknown names give BARRIER).
public class CompatibleMaterial {

    private static final Map<String, String> LEGACY = Map.of(
            "BOOK_AND_QUILL", "WRITABLE_BOOK",
            "WOOL", "WHITE_WOOL");

    public static Material getMaterial(String name) {
        if (name == null) return Material.BARRIER;
        // Example: " book and quill " becomes "BOOK_AND_QUILL", which LEGACY maps to
        // "WRITABLE_BOOK".
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        // Names without a LEGACY entry are matched as they are.
        Material material = Material.matchMaterial(LEGACY.getOrDefault(key, key));
        return material == null ? Material.BARRIER : material;
    }
}

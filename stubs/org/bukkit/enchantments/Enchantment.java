// Stand-in for the Paper/Bukkit API: enchantments by key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

import java.util.*;

public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    /**
     * Only these four exist here, so values and getByKey know no others, unlike Bukkit.
     */
    public static final Enchantment PROTECTION = of("protection"), SHARPNESS = of("sharpness"), EFFICIENCY = of("efficiency"),
            UNBREAKING = of("unbreaking");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    private static Enchantment of(String key) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(key));
        BY_KEY.put(e.key, e);
        return e;
    }

    public NamespacedKey getKey() { return key; }
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
    public static Enchantment[] values() { return BY_KEY.values().toArray(new Enchantment[0]); }
}

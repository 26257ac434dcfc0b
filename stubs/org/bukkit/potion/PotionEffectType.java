// Stand-in for the Paper/Bukkit API: potion effect types.
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED"), STRENGTH = new PotionEffectType("STRENGTH"),
            REGENERATION = new PotionEffectType("REGENERATION"), INVISIBILITY = new PotionEffectType("INVISIBILITY");
    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}

// Stand-in for the Paper/Bukkit API: potion effect types (this host has no effects to give).
package org.bukkit.potion;

public abstract class PotionEffectType {
    public abstract String getName();
}

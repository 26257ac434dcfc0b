// Stand-in for the Paper/Bukkit API: an entity with health and potion effects.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

import java.util.Collection;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    Collection<PotionEffect> getActivePotionEffects();
}

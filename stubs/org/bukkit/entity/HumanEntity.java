// Stand-in for the Paper/Bukkit API: a human (the player in an inventory view).
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}

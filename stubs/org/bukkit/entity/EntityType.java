// Stand-in for the Paper/Bukkit API: entity types.
package org.bukkit.entity;

/**
 * Only PLAYER here, unlike Bukkit's full list.
 */
public enum EntityType { PLAYER }

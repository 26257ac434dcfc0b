// Stand-in for the Paper/Bukkit API: item tooltip flags.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }

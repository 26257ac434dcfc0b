// Stand-in for the Paper/Bukkit API: kinds of inventory clicks.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DROP }

// Stand-in for the Paper/Bukkit API: what owns an inventory (the plug-in passes none).
package org.bukkit.inventory;

public interface InventoryHolder {
}

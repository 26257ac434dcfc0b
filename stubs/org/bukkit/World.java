// Stand-in for the Paper/Bukkit API: a world of block types (AIR where none was set).
package org.bukkit;

import org.bukkit.block.Block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    /**
     * Always this fixed point; Bukkit returns the world's configured spawn, which setSpawnLocation
     * can change.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(x + "," + y + "," + z);
        else blocks.put(x + "," + y + "," + z, type);
    }
}

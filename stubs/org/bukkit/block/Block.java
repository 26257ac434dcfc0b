// Stand-in for the Paper/Bukkit API: one block position of a world.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.inventory.ItemStack;

import java.util.*;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public Location getLocation() { return new Location(world, x, y, z); }

    /**
     * Bukkit's drops follow loot rules; here any non-AIR block drops itself.
     */
    public Collection<ItemStack> getDrops() {
        return getType() == Material.AIR ? new ArrayList<>() : new ArrayList<>(List.of(new ItemStack(getType())));
    }
}

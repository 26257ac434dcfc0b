// Stand-in for the Paper/Bukkit API: an entity in a world.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

import java.util.UUID;

public interface Entity extends CommandSender, Metadatable {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Entity target);
}

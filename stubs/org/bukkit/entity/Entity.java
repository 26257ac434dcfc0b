// Stand-in for the Paper/Bukkit API: an entity in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

import java.util.UUID;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
}

/*
 * Converts Bukkit locations to and from one line of semicolon-separated text.
 */
package dev.fendavia.flash.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

// Locations as "world;x;y;z;yaw;pitch".
public class LocationUtils {

    public static String serializeString(Location location) {
        // Reading it back needs a world of that name loaded on the reading server.
        return location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ()
                + ";" + location.getYaw() + ";" + location.getPitch();
    }

    // Null when the text is malformed or its world is not loaded.
    public static Location deserializeString(String text) {
        String[] parts = text.split(";");
        // World plus x, y and z are required; a missing yaw or pitch becomes 0.
        if (parts.length < 4) return null;

        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;

        try {
            return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                    parts.length > 4 ? Float.parseFloat(parts[4]) : 0F, parts.length > 5 ? Float.parseFloat(parts[5]) : 0F);
        } catch (NumberFormatException e) {
            // A non-numeric field yields null rather than an exception.
            return null;
        }
    }
}

/*
 * Turns a uuid into a printable name, using the User the user handler returns and otherwise the
 * cached name or the uuid itself.
 */
package dev.fendavia.flash.util.bukkit;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.User;

import java.util.UUID;

// Names of any user, online or not, coloured by rank; a null uuid is the console.
public class UserUtils {

    public static String formattedName(UUID uuid) {
        if (uuid == null) return "Console";
        User user = Flash.getInstance().getUserHandler().tryUser(uuid, true);
        return user != null ? user.getColoredName() : unknown(uuid);
    }

    public static String formattedDisplayName(UUID uuid) {
        if (uuid == null) return "Console";
        User user = Flash.getInstance().getUserHandler().tryUser(uuid, true);
        return user != null ? user.getDisplayName() : unknown(uuid);
    }

    private static String unknown(UUID uuid) {
        String name = Flash.getInstance().getCacheHandler().getUserCache().getName(uuid);
        // Example: a uuid with no cached name prints as its own text in white.
        return CC.translate("&f" + (name == null ? uuid.toString() : name));
    }
}

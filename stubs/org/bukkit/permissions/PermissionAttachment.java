// Stand-in for the Paper/Bukkit API: permission values a plug-in gives a player.
package org.bukkit.permissions;

import org.bukkit.entity.Player;

import java.util.*;

public class PermissionAttachment {
    private final Player player;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Player player) { this.player = player; }

    public Map<String, Boolean> getPermissions() { return new LinkedHashMap<>(permissions); }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
        player.recalculatePermissions();
    }
}

// Stand-in for the disguise library: changes a player's shown name to the disguise and restores it.
package dev.iiahmed.disguise;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DisguiseProvider {

    /**
     * Each disguised player's display name from before the first disguise.
     */
    private final Map<UUID, String> originals = new ConcurrentHashMap<>();

    public DisguiseResponse disguise(Player player, Disguise disguise) {
        String name = disguise.getName();
        if (name == null || !name.matches("\\w{1,16}")) return DisguiseResponse.FAIL_NAME_INVALID;
        Player holder = Bukkit.getPlayerExact(name);
        if (holder != null && holder != player) return DisguiseResponse.FAIL_NAME_ALREADY_ONLINE;

        originals.computeIfAbsent(player.getUniqueId(), id -> player.getDisplayName());
        player.setDisplayName(name);
        return DisguiseResponse.SUCCESS;
    }

    public boolean isDisguised(Player player) {
        return originals.containsKey(player.getUniqueId());
    }

    public DisguiseResponse undisguise(Player player) {
        String original = originals.remove(player.getUniqueId());
        if (original == null) return DisguiseResponse.FAIL_NOT_DISGUISED;
        player.setDisplayName(original);
        return DisguiseResponse.SUCCESS;
    }
}

// Stand-in for the disguise library: changes a player's shown names to the disguise and restores them.
package dev.iiahmed.disguise;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DisguiseProvider {

    /** Each disguised player's names from before the first disguise (display, player list). */
    private final Map<UUID, String[]> originals = new ConcurrentHashMap<>();

    public DisguiseResponse disguise(Player player, Disguise disguise) {
        String name = disguise.getName();
        if (name == null || !name.matches("\\w{1,16}")) return DisguiseResponse.FAIL_NAME_INVALID;
        Player holder = Bukkit.getPlayerExact(name);
        if (holder != null && holder != player) return DisguiseResponse.FAIL_NAME_ALREADY_ONLINE;

        originals.computeIfAbsent(player.getUniqueId(), id -> new String[]{player.getDisplayName(), player.getPlayerListName()});
        player.setDisplayName(name);
        player.setPlayerListName(name);
        return DisguiseResponse.SUCCESS;
    }

    public boolean isDisguised(Player player) {
        return originals.containsKey(player.getUniqueId());
    }

    public DisguiseResponse undisguise(Player player) {
        String[] original = originals.remove(player.getUniqueId());
        if (original == null) return DisguiseResponse.FAIL_NOT_DISGUISED;
        player.setDisplayName(original[0]);
        player.setPlayerListName(original[1]);
        return DisguiseResponse.SUCCESS;
    }
}

package dev.fendavia.flash;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A command target: an online player or a spoof player (who has no Player online).
 */
@Getter
@AllArgsConstructor
public class FlashPlayer {

    private final UUID playerUUID;
    private final String name;

    /**
     * Null for spoof players and for anyone offline.
     */
    public Player getPlayer() {
        return Bukkit.getPlayer(this.playerUUID);
    }

}

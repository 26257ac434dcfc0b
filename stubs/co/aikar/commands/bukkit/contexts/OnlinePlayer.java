// Stand-in for Aikar's command framework: a parameter that must name an online player.
package co.aikar.commands.bukkit.contexts;

import org.bukkit.entity.Player;

public class OnlinePlayer {

    private final Player player;

    public OnlinePlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

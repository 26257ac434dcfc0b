// Stand-in for PlaceholderAPI: an expansion answering %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    /** The value of %identifier_params%, or null when this expansion does not know it. */
    public abstract String onPlaceholderRequest(Player player, String params);

    /** Registers (or replaces) this expansion under its identifier. */
    public boolean register() {
        return PlaceholderAPI.register(this);
    }
}

// Stand-in for the Paper/Bukkit API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP }

// Stand-in for the Paper/Bukkit API: game modes.
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }

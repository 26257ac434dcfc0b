// Stand-in for the Paper/Bukkit API: static access to the server (standin.Host).
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Host;

import java.util.*;
import java.util.logging.Logger;

public final class Bukkit {
    private static Host server;

    /**
     * Bukkit throws UnsupportedOperationException when the server is already set; this stub simply
     * replaces it, and before the first call each method that reads server throws
     * NullPointerException.
     */
    public static void setServer(Host s) { server = s; }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static boolean hasWhitelist() { return server.hasWhitelist(); }
    public static int getMaxPlayers() { return server.getMaxPlayers(); }
    public static String getMotd() { return server.getMotd(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static CommandMap getCommandMap() { return server.getCommandMap(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static void shutdown() { server.shutdown(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static PlayerProfile createProfile(UUID id) { return new PlayerProfile(id); }
}

// Stand-in for PlaceholderAPI: the plug-in itself, loaded by the stand-in host so other plug-ins find "PlaceholderAPI".
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}

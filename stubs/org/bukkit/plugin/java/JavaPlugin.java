// Stand-in for the Paper/Bukkit API: base of plug-in main classes (config.yml in plugins/<name>/).
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private boolean enabled;
    private FileConfiguration config;

    // Called by the host right after construction.
    public final void init(Server server, String name, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {}
    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public final boolean isEnabled() { return enabled; }
    public final Server getServer() { return server; }
    public final String getName() { return name; }
    public final File getDataFolder() { return dataFolder; }
    /**
     * Bukkit returns a PluginLogger that prefixes records with the plug-in name, whereas this is
     * the plain named logger.
     */
    public Logger getLogger() { return Logger.getLogger(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Only the file is loaded here, whereas Bukkit also sets the jar's embedded config.yml as
     * defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is kept silently here, whereas Bukkit logs a warning that it
            // already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    // From the plug-in's own jar (or the class path for plug-ins loaded from it).
    public InputStream getResource(String name) {
        URL url = loader instanceof URLClassLoader ? ((URLClassLoader) loader).findResource(name) : loader.getResource(name);
        try {
            URLConnection c = url == null ? null : url.openConnection();
            if (c != null) c.setUseCaches(false);
            return c == null ? null : c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}

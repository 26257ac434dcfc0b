// Stand-in for the Paper/Bukkit API: a configuration kept in a file.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

import java.io.*;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract void save(File file) throws IOException;

    public abstract void load(File file) throws IOException;
}

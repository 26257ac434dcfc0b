/*
 * Loads one YAML file into this configuration during construction, so a Config is ready to read
 * once built, and save writes the current values back to that same file.
 */
package dev.fendavia.flash.util;

import dev.fendavia.flash.Flash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;

// The YAML file <dataFolder>/<name>.yml, copied from the plug-in's resource of the same path when missing.
public class Config extends YamlConfiguration {

    private final File file;

    public Config(Flash plugin, String name) {
        String path = name + ".yml";
        this.file = new File(plugin.getDataFolder(), path);

        try {
            if (!file.exists()) {
                // The resource stream is opened only to test whether the jar bundles the file, and
                // the try block closes it.
                try (InputStream resource = plugin.getResource(path)) {
                    if (resource != null) {
                        plugin.saveResource(path, false);
                    } else {
                        // With no bundled copy, an empty file is made, so load gives an empty
                        // configuration.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                }
            }
            this.load(file);
        } catch (Exception e) {
            throw new RuntimeException("Could not load " + file, e);
        }
    }

    public String getFileName() {
        return file.getName();
    }

    public void save() {
        try {
            this.save(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

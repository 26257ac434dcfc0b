/*
 * Keeps a file and its loaded FileConfiguration: construction and reloadConfig create the file if
 * needed and parse it, gc returns the parsed configuration and save writes it to the same file.
 */
package dev.fendavia.flash.util;

import dev.fendavia.flash.Flash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

// A YAML file in a folder, created (from the plug-in's resource of that name when there is one) if missing.
public class YamlDoc {

    private final File file;
    /**
     * Replaced by each reload, so a configuration fetched through gc beforehand keeps the old
     * values.
     */
    private FileConfiguration config;

    public YamlDoc(File folder, String fileName) {
        this.file = new File(folder, fileName);
        try {
            this.reloadConfig();
        } catch (IOException e) {
            throw new RuntimeException("Could not load " + file, e);
        }
    }

    public FileConfiguration gc() {
        return config;
    }

    public void save() throws IOException {
        config.save(file);
    }

    public void reloadConfig() throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // Looks up a bundled resource by file name only; with no Flash instance an empty file
            // is created instead.
            InputStream resource = Flash.getInstance() == null ? null : Flash.getInstance().getResource(file.getName());

            if (resource != null) {
                try (InputStream in = resource) {
                    Files.copy(in, file.toPath());
                }
            } else {
                file.createNewFile();
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }
}

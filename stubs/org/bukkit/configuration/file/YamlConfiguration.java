// Stand-in for the Paper/Bukkit API: a configuration in YAML (SnakeYAML).
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.*;

public class YamlConfiguration extends FileConfiguration {
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(o).dump(toMap());
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    // Replaces every key with the file's.
    public void load(File file) throws IOException {
        Object o;
        try {
            o = new Yaml().load(Files.readString(file.toPath()));
        } catch (RuntimeException e) {
            // Bad YAML surfaces as IOException here; Bukkit throws InvalidConfigurationException
            // instead.
            throw new IOException("Invalid YAML in " + file, e);
        }
        map.clear();
        if (o instanceof Map) ((Map<?, ?>) o).forEach((k, v) -> set(String.valueOf(k), v));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (file.exists()) c.load(file);
        } catch (IOException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return c;
    }
}

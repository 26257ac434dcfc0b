// Stand-in for the Paper/Bukkit API: a configuration section read by dotted paths (maps set become sections).
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    // Callers only ask for a section's own keys (deep = false).
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public Object get(String path) {
        int i = path.indexOf('.');
        Object v = map.get(i < 0 ? path : path.substring(0, i));
        return i < 0 ? v : v instanceof ConfigurationSection ? ((ConfigurationSection) v).get(path.substring(i + 1)) : null;
    }

    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i >= 0 && (value != null || map.get(path.substring(0, i)) instanceof ConfigurationSection)) section(path.substring(0, i)).set(path.substring(i + 1), value);
        else if (value == null) map.remove(path);
        else if (!(value instanceof Map)) map.put(path, value);
        else {
            ConfigurationSection s = new ConfigurationSection();
            map.put(path, s);
            ((Map<?, ?>) value).forEach((k, v) -> s.set(String.valueOf(k), v));
        }
    }

    private ConfigurationSection section(String key) {
        if (!(map.get(key) instanceof ConfigurationSection)) map.put(key, new ConfigurationSection());
        return (ConfigurationSection) map.get(key);
    }

    public boolean contains(String path) { return get(path) != null; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return get(path) != null ? get(path).toString() : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number ? ((Number) get(path)).intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number ? ((Number) get(path)).longValue() : 0; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean ? (Boolean) get(path) : def; }
    public List<?> getList(String path) { return get(path) instanceof List ? (List<?>) get(path) : null; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection ? (ConfigurationSection) get(path) : null; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every element, even a map or null, is turned into text here; Bukkit keeps only strings
        // and primitive wrappers and skips the rest.
        if (getList(path) != null) getList(path).forEach(o -> out.add(String.valueOf(o)));
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        // A string that is not a number throws NumberFormatException here and a null element
        // fails; Bukkit skips them.
        if (getList(path) != null) getList(path).forEach(o -> out.add(o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString())));
        return out;
    }

    // Plain nested maps, as YAML writes them.
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection ? ((ConfigurationSection) v).toMap() : v));
        return out;
    }
}

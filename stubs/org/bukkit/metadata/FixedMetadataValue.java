// Stand-in for the Paper/Bukkit API: a fixed metadata value.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin plugin;

    // The value is never read back.
    public FixedMetadataValue(Plugin plugin, Object value) { this.plugin = plugin; }

    public Plugin getOwningPlugin() { return plugin; }
}

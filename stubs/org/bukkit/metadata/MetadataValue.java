// Stand-in for the Paper/Bukkit API: a metadata value owned by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    Plugin getOwningPlugin();

    default boolean asBoolean() { return Boolean.parseBoolean(String.valueOf(value())); }
}

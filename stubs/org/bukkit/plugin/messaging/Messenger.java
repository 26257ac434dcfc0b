// Stand-in for the Paper/Bukkit API: plug-in channel registrations.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Messenger {
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(plugin.getName() + "|" + channel); }
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(plugin.getName() + "|" + channel); }
}

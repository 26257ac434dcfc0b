// Stand-in for the Paper/Bukkit API: the server as plug-ins reach it (standin.Host implements it).
package org.bukkit;

import org.bukkit.plugin.*;
import org.bukkit.plugin.messaging.Messenger;

public interface Server {
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    Messenger getMessenger();
}

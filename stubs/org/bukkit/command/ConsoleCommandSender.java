// Stand-in for the Paper/Bukkit API: the console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}

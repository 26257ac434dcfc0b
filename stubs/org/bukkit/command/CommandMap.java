// Stand-in for the Paper/Bukkit API: commands by label and alias (case-insensitive), and dispatching.
package org.bukkit.command;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(command.getAliases());
        labels.add(0, command.getName());
        boolean free = !known.containsKey(command.getName().toLowerCase());
        for (String l : labels) {
            known.putIfAbsent(l.toLowerCase(), command);
            known.put((fallbackPrefix + ":" + l).toLowerCase(), command);
        }
        return free;
    }

    public Command getCommand(String label) { return known.get(label.toLowerCase()); }

    // False when the label is unknown.
    public boolean dispatch(CommandSender sender, String line) {
        // Runs of spaces collapse and the line is trimmed here; Bukkit splits on each single
        // space, so doubled spaces give empty arguments.
        String[] parts = line.trim().split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}

// Stand-in for the Paper/Bukkit API: a command registered in the CommandMap.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    protected String description, usageMessage;
    private final String name;
    private final List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        // A null description or usage stays null here; Bukkit substitutes defaults.
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
}

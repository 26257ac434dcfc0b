// Stand-in for Aikar's command framework: what a context resolver sees while resolving one parameter.
package co.aikar.commands;

import co.aikar.commands.annotation.Flags;
import co.aikar.commands.annotation.Optional;

import java.lang.reflect.Parameter;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitCommandExecutionContext {

    private final CommandSender sender;
    private final Parameter parameter;
    private final List<String> args;

    BukkitCommandExecutionContext(CommandSender sender, Parameter parameter, List<String> args) {
        this.sender = sender;
        this.parameter = parameter;
        this.args = args;
    }

    /** Takes the next argument, null when none is left. */
    public String popFirstArg() {
        return args.isEmpty() ? null : args.remove(0);
    }

    public String getFirstArg() {
        return args.isEmpty() ? null : args.get(0);
    }

    /** The arguments not consumed yet. */
    public List<String> getArgs() {
        return args;
    }

    public CommandSender getSender() {
        return sender;
    }

    public Player getPlayer() {
        return sender instanceof Player ? (Player) sender : null;
    }

    public boolean isOptional() {
        return parameter.isAnnotationPresent(Optional.class);
    }

    public boolean hasFlag(String flag) {
        Flags flags = parameter.getAnnotation(Flags.class);
        if (flags == null) return false;
        for (String each : flags.value().split(",")) {
            if (each.trim().equalsIgnoreCase(flag)) return true;
        }
        return false;
    }
}

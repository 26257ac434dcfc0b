// Stand-in for Aikar's command framework: what a context resolver sees while resolving one parameter.
package co.aikar.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitCommandExecutionContext {

    private final CommandSender sender;
    private final List<String> args;

    BukkitCommandExecutionContext(CommandSender sender, List<String> args) {
        this.sender = sender;
        this.args = args;
    }

    /** Takes the next argument (resolvers run only while one is left). */
    public String popFirstArg() {
        return args.remove(0);
    }

    public Player getPlayer() {
        return sender instanceof Player ? (Player) sender : null;
    }
}

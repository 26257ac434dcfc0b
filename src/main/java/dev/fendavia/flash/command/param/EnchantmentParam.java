/*
 * Resolves a command argument to a Bukkit Enchantment by comparing the text, ignoring case, with
 * each enchantment's key name, and rejects the argument when none matches.
 */
package dev.fendavia.flash.command.param;

import co.aikar.commands.BukkitCommandExecutionContext;
import co.aikar.commands.InvalidCommandArgument;
import co.aikar.commands.contexts.ContextResolver;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentParam implements ContextResolver<Enchantment, BukkitCommandExecutionContext> {

    @Override
    public Enchantment getContext(BukkitCommandExecutionContext arg) throws InvalidCommandArgument {

        String source = arg.popFirstArg();

        // The not-found throw below is itself caught by this try, so the sender always sees the
        // catch block's message, which also covers any other exception raised in the loop.
        try {
            for (Enchantment value : Enchantment.values()) {
                if (value.getKey().getKey().equalsIgnoreCase(source)) return value;
            }

            throw new InvalidCommandArgument("No enchantment the name " + source + " found.");
        } catch (Exception ignored) {
            throw new InvalidCommandArgument("No enchantment with the name " + source + " found.");
        }
    }
}

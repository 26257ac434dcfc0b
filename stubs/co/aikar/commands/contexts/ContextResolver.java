// Stand-in for Aikar's command framework: turns command arguments into a parameter value.
package co.aikar.commands.contexts;

import co.aikar.commands.InvalidCommandArgument;

@FunctionalInterface
public interface ContextResolver<T, C> {
    T getContext(C context) throws InvalidCommandArgument;
}

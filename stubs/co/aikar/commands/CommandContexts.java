// Stand-in for Aikar's command framework: the context resolvers a plug-in registers per parameter type.
package co.aikar.commands;

import co.aikar.commands.contexts.ContextResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandContexts {

    /**
     * Starts empty, unlike ACF, which registers resolvers for common types.
     */
    private final Map<Class<?>, ContextResolver<?, BukkitCommandExecutionContext>> resolvers = new ConcurrentHashMap<>();

    public <T> void registerContext(Class<T> type, ContextResolver<T, BukkitCommandExecutionContext> resolver) {
        resolvers.put(type, resolver);
    }

    ContextResolver<?, BukkitCommandExecutionContext> get(Class<?> type) {
        return resolvers.get(type);
    }
}

// Stand-in for the Paper/Bukkit API: loaded plug-ins and @EventHandler dispatch (priority order, ignoreCancelled).
package org.bukkit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public class PluginManager {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Listener listener, Method method, EventHandler on, Plugin plugin) {}

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }
    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    public Plugin getPlugin(String name) { return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null); }

    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        handlers.removeIf(h -> h.plugin == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }

    /**
     * This stub lets a disabled plug-in register listeners, whereas Bukkit throws
     * IllegalPluginAccessException.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            if (m.getAnnotation(EventHandler.class) == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, m.getAnnotation(EventHandler.class), plugin));
        }
    }

    public void callEvent(Event event) {
        String name = event.getClass().getSimpleName();
        // Only the synchronous case is checked here, whereas Bukkit also throws when an
        // asynchronous event is fired from the primary thread.
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread()) throw new IllegalStateException(name + " may only be triggered synchronously.");
        handlers.stream().filter(h -> h.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(h -> h.on.priority())).forEachOrdered(h -> {
                    if (h.on.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) return;
                    try {
                        h.method.invoke(h.listener, event);
                    } catch (InvocationTargetException e) {
                        h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + name + " to " + h.plugin.getName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }
}

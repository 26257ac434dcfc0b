// Stand-in for the Paper/Bukkit API: services plug-ins offer each other (highest priority wins).
package org.bukkit.plugin;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<>();

    /**
     * Bukkit fires ServiceRegisterEvent on registration and ServiceUnregisterEvent on removal, but
     * this stub fires neither.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.stream().filter(r -> r.service == service)
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }

    public void unregister(Object provider) { providers.removeIf(r -> r.getProvider() == provider); }

    public void unregisterAll(Plugin plugin) { providers.removeIf(r -> r.plugin == plugin); }
}

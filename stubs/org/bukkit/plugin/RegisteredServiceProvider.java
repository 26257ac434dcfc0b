// Stand-in for the Paper/Bukkit API: one registered service provider.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    final Class<T> service;
    final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
        this.plugin = plugin;
    }

    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}

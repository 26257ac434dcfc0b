// Stand-in for the Paper/Bukkit API: base of every event (fired by PluginManager.callEvent).
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean async) { this.async = async; }

    public final boolean isAsynchronous() { return async; }
}

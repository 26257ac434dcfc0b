// Stand-in for Samurai (the maker's companion plug-in): keeps players' playtime.
package dev.fendavia.samurai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class Samurai extends JavaPlugin {

    private static Samurai instance;
    private final PlaytimeMap playtimeMap = new PlaytimeMap();

    public Samurai() {
        instance = this;
    }

    public static Samurai getInstance() {
        return instance;
    }

    public PlaytimeMap getPlaytimeMap() {
        return playtimeMap;
    }

    /** Accumulated playtime in milliseconds per player; sessions run from playerJoined to playerQuit. */
    public static class PlaytimeMap extends ConcurrentHashMap<UUID, Long> {

        private final Map<UUID, Long> joined = new ConcurrentHashMap<>();

        public void playerJoined(UUID uuid) {
            joined.put(uuid, System.currentTimeMillis());
        }

        /** Ends the session; with count false its time is dropped instead of added. */
        public void playerQuit(UUID uuid, boolean count) {
            Long since = joined.remove(uuid);
            if (since != null && count) merge(uuid, System.currentTimeMillis() - since, Long::sum);
        }
    }
}

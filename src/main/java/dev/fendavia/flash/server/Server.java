package dev.fendavia.flash.server;

import dev.fendavia.flash.handler.SpoofHandler;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * One server's entry in the Redis "Servers" hash (Gson, GSONUtils.SERVER).
 */
@Data
public class Server {

    private final String name;
    private long lastUpdated;
    private long startedAt;
    private int maxPlayers;
    private boolean whitelist;
    private String motd;
    // The real player count.
    private int online;
    private List<String> actualPlayers = new ArrayList<>();
    private List<SpoofHandler.SpoofPlayer> spoofPlayers = new ArrayList<>();

    /**
     * The shown count: real players plus spoof players.
     */
    public int getOnline() {
        // A null spoof list counts as zero; 10 real players and 3 spoof players show 13.
        return online + (spoofPlayers == null ? 0 : spoofPlayers.size());
    }

    /**
     * Excludes the spoof players.
     */
    public int getRawOnline() {
        return online;
    }

}

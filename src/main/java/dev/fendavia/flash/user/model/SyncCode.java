/*
 * Holds a player's identity together with a numeric code and its creation time.
 */
package dev.fendavia.flash.user.model;

import lombok.Data;

import java.util.UUID;

@Data
public class SyncCode {

    private final UUID playerUUID;
    private final String playerName;
    private final int code;
    private final long createdAt;

}

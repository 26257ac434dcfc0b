package dev.fendavia.flash.user.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;
import java.util.UUID;

/**
 * A Minecraft account linked to a Discord account. Gson-built (GSONUtils.SYNC_INFORMATION).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyncInformation {

    /**
     * One entry per linked player; these fields are filled by Gson, not by a constructor.
     */
    private UUID playerUUID;
    // Discord ids are 64-bit snowflakes, kept as text.
    private String discordId;
    // Rank name -> Discord role id.
    private Map<String, Long> inGameRanks;

}

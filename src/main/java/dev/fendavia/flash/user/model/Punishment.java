/*
 * Stores one punishment of any PunishmentType against a target uuid, optionally with an ip, and
 * round-trips through Gson as a flat JsonObject; expiry and activity come from Expiring.
 */
package dev.fendavia.flash.user.model;

import com.google.gson.JsonObject;

import dev.fendavia.flash.util.TimeUtils;
import dev.fendavia.flash.util.gson.GSONUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Punishment implements Expiring {

    private UUID id;
    private PunishmentType type;
    private UUID target;
    private UUID addedBy;
    private long addedAt;
    private long duration;
    private String reason;
    private String ip;
    private boolean removed;
    private UUID removedBy;
    private long removedAt;
    private String removedReason;

    /**
     * Like getExpireString but in HH:MM:SS form; secondsLeft is already floored at 0, so an
     * expired punishment passes 0.
     */
    public String getExpireStringShort() {
        return getExpiresAt() == Long.MAX_VALUE ? "Permanent" : TimeUtils.formatIntoHHMMSS((int) secondsLeft());
    }

    public JsonObject serialize() {
        return GSONUtils.getGSON().toJsonTree(this).getAsJsonObject();
    }

    public static Punishment deserialize(JsonObject object) {
        return GSONUtils.getGSON().fromJson(object, Punishment.class);
    }

}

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
public class Punishment {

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

    public boolean isPermanent() {
        return duration < 0 || duration == Long.MAX_VALUE;
    }

    public long getExpiresAt() {
        return isPermanent() ? Long.MAX_VALUE : addedAt + duration;
    }

    public boolean isActive() {
        return !removed && System.currentTimeMillis() < getExpiresAt();
    }

    private long secondsLeft() {
        return Math.max(0, (getExpiresAt() - System.currentTimeMillis()) / 1000);
    }

    public String getExpireString() {
        return isPermanent() ? "Permanent" : TimeUtils.formatLongIntoDetailedString(secondsLeft());
    }

    public String getExpireStringShort() {
        return isPermanent() ? "Permanent" : TimeUtils.formatIntoHHMMSS((int) secondsLeft());
    }

    public JsonObject serialize() {
        return GSONUtils.getGSON().toJsonTree(this).getAsJsonObject();
    }

    public static Punishment deserialize(JsonObject object) {
        return GSONUtils.getGSON().fromJson(object, Punishment.class);
    }

}

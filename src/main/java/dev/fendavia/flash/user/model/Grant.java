/*
 * Records a rank grant with who added or removed it and when, while its active state comes from
 * Expiring's addedAt and duration rules. Gson handles every field except the rank, which serialize
 * writes as uuid and name and deserialize looks up again in the RankHandler.
 */
package dev.fendavia.flash.user.model;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.gson.GSONUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Grant implements Expiring {

    private UUID id;
    // Stored by uuid and name (see serialize), so Gson skips the object itself.
    private transient Rank rank;
    private UUID addedBy;
    private long addedAt;
    private long duration;
    private String reason;
    private List<String> scopes;
    private boolean removed;
    private UUID removedBy;
    private long removedAt;
    private String removedReason;

    /**
     * Formats addedAt with SimpleDateFormat's default locale pattern in the configured time zone,
     * building a new formatter on each call.
     */
    public String getAddedAtDate() {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));
        return sdf.format(addedAt);
    }

    public JsonObject serialize() {
        JsonObject object = GSONUtils.getGSON().toJsonTree(this).getAsJsonObject();

        if (rank != null) {
            object.addProperty("rank", rank.getUuid().toString());
            object.addProperty("rankName", rank.getName());
        }
        return object;
    }

    public static Grant deserialize(JsonObject object) {
        Grant grant = GSONUtils.getGSON().fromJson(object, Grant.class);
        RankHandler handler = Flash.getInstance().getRankHandler();

        // The handler's own instance, since callers compare ranks by reference.
        if (object.has("rank")) grant.rank = handler.getRank(UUID.fromString(object.get("rank").getAsString()));
        // The name is a fallback when the uuid key is absent or no rank has that uuid; if neither
        // resolves, rank stays null and serialize later omits both keys.
        if (grant.rank == null && object.has("rankName")) grant.rank = handler.getRank(object.get("rankName").getAsString());
        return grant;
    }

}

/*
 * Holds a support ticket's id, owner and message history, and converts to and from a JsonObject
 * through the shared Gson; MessageDateComparator orders the history's messages by timeSent.
 */
package dev.fendavia.flash.user.model;

import com.google.gson.JsonObject;

import dev.fendavia.flash.util.gson.GSONUtils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Discord support ticket of one player with its messages.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ticket {

    private UUID id;
    private UUID playerUUID;
    /**
     * Starts empty so a new ticket can append messages without a null check.
     */
    private List<TicketMessage> history = new ArrayList<>();

    public JsonObject serialize() {
        return GSONUtils.getGSON().toJsonTree(this).getAsJsonObject();
    }

    public static Ticket deserialize(JsonObject object) {
        return GSONUtils.getGSON().fromJson(object, Ticket.class);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TicketMessage {

        private String discordName;
        private String message;
        // Epoch milliseconds.
        private long timeSent;

    }

}

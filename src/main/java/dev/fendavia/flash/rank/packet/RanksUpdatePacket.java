/*
 * Sends the full rank list as JSON through the pidgin packet system and applies it on receipt. The
 * sender serializes each rank through ConstantRank. deserialize only stores the raw JSON, and
 * ranks() decodes it when onReceive runs. Applying the packet updates each listed rank through the
 * handler and removes every local rank whose UUID is absent. It then refreshes all users in a
 * later task. With Redis use off, send hands the packet straight to its own onReceive.
 */
package dev.fendavia.flash.rank.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.rank.ConstantRank;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Carries every rank. Receivers update their ranks in place, drop ranks no longer present and
 * re-apply every online player's rank.
 */
@NoArgsConstructor
public class RanksUpdatePacket implements Packet, PacketListener {

    /**
     * Set only by the sending constructor; a received packet leaves it null and reads from object
     * instead.
     */
    private List<Rank> ranks;

    /**
     * serialize writes into this same object, so a second call replaces the "ranks" property
     * rather than adding another.
     */
    private JsonObject object = new JsonObject();

    public RanksUpdatePacket(List<Rank> ranks) {
        this.ranks = ranks;
    }

    @Override
    public int id() {
        return 3100;
    }

    @Override
    public JsonObject serialize() {
        JsonArray array = new JsonArray();

        ranks.forEach(rank -> array.add(new ConstantRank(rank).serialize()));
        object.add("ranks", array);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public List<ConstantRank> ranks() {
        List<ConstantRank> list = new ArrayList<>();

        // Decodes fresh ConstantRank objects on every call; fails if object holds no "ranks"
        // array.
        object.getAsJsonArray("ranks").forEach(element -> list.add(ConstantRank.deserialize(element.getAsJsonObject())));
        return list;
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // serialize must run before onReceive, because ranks() reads the JSON object, not the
            // ranks list.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(RanksUpdatePacket packet) {
        RankHandler handler = Flash.getInstance().getRankHandler();
        Set<UUID> present = new HashSet<>();

        for (ConstantRank rank : packet.ranks()) {
            handler.update(rank);
            present.add(rank.getUuid());
        }
        // Any local rank not named in the packet is deleted here; an empty rank list would clear
        // every rank.
        handler.getRanks().removeIf(rank -> !present.contains(rank.getUuid()));
        // Runs after the rank list is final, so every user is refreshed against the updated ranks.
        Tasks.run(() -> Flash.getInstance().getUserHandler().refreshAll());
    }

}

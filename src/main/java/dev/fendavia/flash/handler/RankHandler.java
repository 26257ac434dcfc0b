/*
 * Reads every rank document into memory when constructed and afterwards serves lookups by scanning
 * that list, by case-insensitive name or by uuid. Local edits go through createRank, saveRank and
 * deleteRank, which write to Mongo by uuid. Snapshots from elsewhere arrive through update, which
 * changes ranks in place and writes nothing. sendUpdate publishes the current list as a
 * RanksUpdatePacket.
 */
package dev.fendavia.flash.handler;

import com.google.gson.JsonParser;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.rank.ConstantRank;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.packet.RanksUpdatePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import org.bson.Document;

/**
 * Holds the canonical Rank instances, kept sorted by weight (highest first), stored in Mongo "ranks".
 */
public class RankHandler {

    /**
     * Copy-on-write lets callers iterate while another thread adds or sorts; each add, remove or
     * sort copies the backing array.
     */
    @Getter private final List<Rank> ranks = new CopyOnWriteArrayList<>();
    private final MongoCollection<Document> collection;

    public RankHandler(MongoCollection<Document> collection) {
        this.collection = collection;

        for (Document document : collection.find()) {
            this.ranks.add(new Rank(ConstantRank.deserialize(JsonParser.parseString(document.toJson()).getAsJsonObject())));
        }

        this.sort();
        // Called for its side effect: when no stored rank is flagged default, "Default" is flagged
        // or created and saved during construction.
        this.getDefaultRank();
    }

    public List<Rank> getSortedRanks() {
        // A copy, so callers can hold or change it without touching the handler's order.
        return new ArrayList<>(this.ranks);
    }

    public Rank getRank(String name) {
        if (name == null) return null;

        for (Rank rank : this.ranks) {
            // When two ranks differ only by case, the first in weight order wins.
            if (rank.getName().equalsIgnoreCase(name)) return rank;
        }
        return null;
    }

    public Rank getRank(UUID uuid) {
        for (Rank rank : this.ranks) {
            if (rank.getUuid().equals(uuid)) return rank;
        }
        return null;
    }

    /**
     * The rank flagged default; when none is, "Default" (weight 0, gray) is flagged or created.
     */
    public Rank getDefaultRank() {
        for (Rank rank : this.ranks) {
            if (rank.isDefaultRank()) return rank;
        }

        Rank rank = this.getRank("Default");

        if (rank == null) rank = this.createRank("Default");

        rank.setDefaultRank(true);
        // saveRank persists the flag and re-sorts the list.
        this.saveRank(rank);
        return rank;
    }

    public Rank createRank(String name) {
        Rank rank = new Rank(UUID.randomUUID(), name);

        this.ranks.add(rank);
        this.saveRank(rank);
        return rank;
    }

    public void saveRank(Rank rank) {
        // Upsert keyed on the uuid string: an existing document is replaced whole, and a rank with
        // no document is inserted.
        this.collection.replaceOne(Filters.eq("uuid", rank.getUuid().toString()),
                Document.parse(new ConstantRank(rank).serialize().toString()), new ReplaceOptions().upsert(true));
        // Re-sorting on every save keeps the order right after a weight change made through the
        // setters.
        this.sort();
    }

    public void deleteRank(Rank rank) {
        // Only this list and the stored document change; inheritance names or grants that refer to
        // the rank are not touched here.
        this.ranks.remove(rank);
        this.collection.deleteOne(Filters.eq("uuid", rank.getUuid().toString()));
    }

    /**
     * Applies a received snapshot: the existing rank with its uuid changes in place, else a new rank is added.
     */
    public void update(ConstantRank constant) {
        Rank rank = this.getRank(constant.uuid);

        // No Mongo write happens here. Keeping the same instance matters because ranks are
        // compared by reference, e.g. other == rank in InheritanceEditorMenu.
        if (rank == null) this.ranks.add(new Rank(constant));
        else rank.apply(constant);

        this.sort();
    }

    public void sendUpdate() {
        new RanksUpdatePacket(this.getSortedRanks()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    private void sort() {
        // List.sort is stable, so ranks of equal weight keep their relative order; weights 0, 50,
        // 10 become 50, 10, 0.
        this.ranks.sort(Comparator.comparingInt(Rank::getWeight).reversed());
    }

}

package dev.fendavia.flash.cache;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.cache.packet.CacheDistributePacket;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

/**
 * Maps the UUID and the name of every player seen on the network to each other, stored in the
 * Mongo collection "cache" as {uuid, name}.
 */
public class UserCache {

    /**
     * names and uuids are kept in step, and only put and delete change them.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    // This map is keyed by the lower-cased name.
    private final Map<String, UUID> uuids = new ConcurrentHashMap<>();
    private final MongoCollection<Document> collection;

    public UserCache(MongoCollection<Document> collection) {
        this.collection = collection;

        // Loads the whole collection at construction. Every document needs a valid uuid string, or
        // construction fails.
        for (Document document : collection.find()) {
            this.put(UUID.fromString(document.getString("uuid")), document.getString("name"));
        }
    }

    /**
     * Records a name. With distribute, a changed entry is also stored and sent to the other servers.
     */
    public void update(UUID uuid, String name, boolean distribute) {
        // put returns the previous name. An unchanged name writes nothing and sends no packet.
        // name must not be null.
        if (name.equals(this.put(uuid, name)) || !distribute) return;

        this.collection.replaceOne(Filters.eq("uuid", uuid.toString()),
                new Document("uuid", uuid.toString()).append("name", name), new ReplaceOptions().upsert(true));
        new CacheDistributePacket(uuid, name).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    private String put(UUID uuid, String name) {
        String old = this.names.put(uuid, name);

        // Removes the old key only while it still points at this UUID. Example: A renames "Steve"
        // to "Alex"; if B has since taken "steve", B keeps it.
        if (old != null) this.uuids.remove(old.toLowerCase(), uuid);
        // If two UUIDs share a name in any case, the later put wins the lookup.
        this.uuids.put(name.toLowerCase(), uuid);
        return old;
    }

    public String getName(UUID uuid) {
        return uuid == null ? null : this.names.get(uuid);
    }

    public UUID getUUID(String name) {
        return name == null ? null : this.uuids.get(name.toLowerCase());
    }

    public Collection<UUID> allUUIDs() {
        // A live view that changes as the cache changes.
        return this.names.keySet();
    }

    /**
     * Removes the entry here and in Mongo only; no packet is sent to other servers.
     */
    public void delete(UUID uuid) {
        String name = this.names.remove(uuid);

        if (name != null) this.uuids.remove(name.toLowerCase(), uuid);
        this.collection.deleteOne(Filters.eq("uuid", uuid.toString()));
    }

}

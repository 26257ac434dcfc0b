/*
 * Opens one Mongo client from a connection string and exposes handles to eight collections of one
 * database, all looked up once in the constructor. Lombok getters hand out the same handles for
 * the object's lifetime. close shuts down the client that all of them share.
 */
package dev.fendavia.flash.handler;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import lombok.Getter;

import org.bson.Document;

@Getter
public class MongoHandler {

    private final MongoClient client;
    private final MongoCollection<Document> userCollection, rankCollection, saleCollection, cacheCollection,
            notificationCollection, reportCollection, spoofSettingsCollection, spoofPlayersCollection;

    public MongoHandler(String uri, String databaseName) {
        // MongoClients.create parses the URI here, so a malformed connection string fails in the
        // constructor; getCollection below does no network I/O.
        this.client = MongoClients.create(uri);

        MongoDatabase database = this.client.getDatabase(databaseName);

        this.userCollection = database.getCollection("users");
        this.rankCollection = database.getCollection("ranks");
        this.saleCollection = database.getCollection("sales");
        this.cacheCollection = database.getCollection("cache");
        this.notificationCollection = database.getCollection("notifications");
        this.reportCollection = database.getCollection("reports");
        this.spoofSettingsCollection = database.getCollection("spoofSettings");
        this.spoofPlayersCollection = database.getCollection("spoofPlayers");
    }

    public void close() {
        this.client.close();
    }

}

/*
 * Keeps each notification as one document in the notification collection, matched by its id
 * string. The id constructor loads it, and a missing document triggers reload, which upserts the
 * current fields and reads them back. The title/message constructor only fills fields with a
 * random id and the current time; nothing is stored until save. delete removes the object from the
 * in-memory list and removes the document, then broadcasts the remaining list.
 */
package dev.fendavia.flash.server.model.impl.notification;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.packet.NotificationsUpdatePacket;

import java.util.UUID;

import org.bson.Document;

public class MongoNotification extends Notification {

    public MongoNotification(UUID id) {
        this.id = id;
        load();
    }

    public MongoNotification(String title, String message) {
        this.id = UUID.randomUUID();
        this.title = title;
        this.message = message;
        this.sentAt = System.currentTimeMillis();
    }

    @Override
    public void load() {
        Document document = Flash.getInstance().getMongoHandler().getNotificationCollection().find(Filters.eq("id", id.toString())).first();

        if (document == null) {
            reload();
            return;
        }

        this.title = document.getString("title");
        this.message = document.getString("message");
        // save writes sentAt from a long field, so this read matches the documents this class
        // creates.
        this.sentAt = document.getLong("sentAt");
    }

    @Override
    public void delete() {
        Flash.getInstance().getServerHandler().getNotifications().remove(this);
        Flash.getInstance().getMongoHandler().getNotificationCollection().deleteOne(Filters.eq("id", id.toString()));
        new NotificationsUpdatePacket(Flash.getInstance().getServerHandler().getNotifications()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Override
    public void save() {
        Document document = new Document();
        document.put("id", id.toString());
        document.put("title", title);
        document.put("message", message);
        document.put("sentAt", sentAt);
        // Replacing with upsert creates the document on the first save and overwrites every field
        // afterwards, so a field that is null here is stored as null.
        Flash.getInstance().getMongoHandler().getNotificationCollection().replaceOne(Filters.eq("id", id.toString()), document, new ReplaceOptions().upsert(true));
    }

    public void reload() {
        this.save();
        this.load();
    }

}

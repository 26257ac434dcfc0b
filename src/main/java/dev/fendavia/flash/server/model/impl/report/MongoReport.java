/*
 * Keeps a report or help request as a document in the report collection, matched by its id string.
 * The id constructor loads it; the sender/target/message constructor only sets fields, with a
 * random id and the current time. save leaves out sender, target and resolveMessage when they are
 * null, and load sets them only when their keys are present. A missing key therefore reads back as
 * null, so a help request stays a help request and an unresolved report stays unresolved. delete
 * removes the report from memory and from the collection, then broadcasts the remaining report
 * list.
 */
package dev.fendavia.flash.server.model.impl.report;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.server.packet.ReportsUpdatePacket;

import java.util.UUID;

import org.bson.Document;

public class MongoReport extends Report {

    public MongoReport(UUID id) {
        this.id = id;
        this.load();
    }

    public MongoReport(UUID sender, UUID target, String message) {
        this.id = UUID.randomUUID();
        this.sender = sender;
        this.target = target;
        this.message = message;
        this.sentAt = System.currentTimeMillis();
    }

    @Override
    public void load() {
        Document document = Flash.getInstance().getMongoHandler().getReportCollection().find(Filters.eq("id", id.toString())).first();

        if (document == null) {
            // With no document, the current fields are upserted and read back; a null sender is
            // left out, as target is.
            reload();
            return;
        }

        if (document.containsKey("sender")) this.sender = UUID.fromString(document.getString("sender"));

        if (document.containsKey("target")) {
            this.target = UUID.fromString(document.getString("target"));
        }

        if (document.containsKey("resolveMessage")) {
            this.resolveMessage = document.getString("resolveMessage");
        }

        this.message = document.getString("message");
        this.sentAt = document.getLong("sentAt");
    }

    @Override
    public void delete() {
        Flash.getInstance().getServerHandler().getReports().remove(this);
        Flash.getInstance().getMongoHandler().getReportCollection().deleteOne(Filters.eq("id", id.toString()));
        new ReportsUpdatePacket(Flash.getInstance().getServerHandler().getReports()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Override
    public void save() {
        Document document = new Document();
        document.put("id", id.toString());
        if (sender != null) document.put("sender", sender.toString());

        if (target != null)
            document.put("target", target.toString());

        if (resolveMessage != null)
            document.put("resolveMessage", resolveMessage);

        document.put("message", message);
        document.put("sentAt", sentAt);
        // Upsert replaces the whole document, so a key that the null checks above leave out is
        // also removed from the stored copy; for example, a null resolveMessage drops that key.
        Flash.getInstance().getMongoHandler().getReportCollection().replaceOne(Filters.eq("id", id.toString()), document, new ReplaceOptions().upsert(true));
    }

    public void reload() {
        this.save();
        this.load();
    }

}

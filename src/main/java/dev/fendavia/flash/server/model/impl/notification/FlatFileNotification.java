/*
 * Stores each notification as a section under notifications.<id> in a shared YAML file. The id
 * constructor reads that section. The title/message constructor stamps a random id and the current
 * time, but writes nothing until save is called. load falls back to reload, which writes the
 * current fields and reads them back, so loading a missing id creates its section. delete drops
 * the object from the server's in-memory list, clears its section and broadcasts the remaining
 * list.
 */
package dev.fendavia.flash.server.model.impl.notification;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.packet.NotificationsUpdatePacket;

import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class FlatFileNotification extends Notification {

    public FlatFileNotification(UUID id) {
        this.id = id;
        this.load();
    }

    public FlatFileNotification(String title, String message) {
        this.id = UUID.randomUUID();
        this.title = title;
        this.message = message;
        this.sentAt = System.currentTimeMillis();
    }

    @Override
    public void load() {
        FileConfiguration config = Flash.getInstance().getServerHandler().getNotificationsYML().gc();

        // The trailing dot lets field names be appended directly, giving keys like
        // notifications.<id>.title.
        String path = "notifications." + id.toString() + ".";

        // The section key is checked without the trailing dot. When it is absent and the id
        // constructor was used, reload stores only the id and a sentAt of 0, because setting a
        // null title or message leaves no key.
        if (!config.contains("notifications." + id)) {
            this.reload();
            return;
        }


        this.title = config.getString(path + "title");
        this.message = config.getString(path + "message");
        this.sentAt = config.getLong(path + "sentAt");
    }

    @Override
    public void delete() {
        Flash.getInstance().getServerHandler().getNotifications().remove(this);
        // The YAML section is removed from the file, then the shortened list is broadcast.
        Flash.getInstance().getServerHandler().getNotificationsYML().gc().set("notifications." + id, null);
        try {
            Flash.getInstance().getServerHandler().getNotificationsYML().save();
        } catch (IOException e) {
            // A failed write surfaces as an unchecked exception, after the in-memory removal and
            // the key clearing have already taken effect.
            throw new RuntimeException(e);
        }
        new NotificationsUpdatePacket(Flash.getInstance().getServerHandler().getNotifications()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Override
    public void save() {
        FileConfiguration config = Flash.getInstance().getServerHandler().getNotificationsYML().gc();

        String path = "notifications." + id.toString() + ".";

        config.set(path + "id", id.toString());
        config.set(path + "title", title);
        config.set(path + "message", message);
        config.set(path + "sentAt", sentAt);

        try {
            Flash.getInstance().getServerHandler().getNotificationsYML().save();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void reload() {
        this.save();
        this.load();
    }

}

/*
 * Keeps each notification as a JSON value in the Redis hash Notifications, keyed by its id string.
 * Unlike the other backends, the title/message constructor writes the entry at once. load parses
 * the stored JSON into a Notification and copies its title, message and sentAt. delete removes the
 * object from the in-memory list and removes the hash field, then broadcasts the remaining list.
 * Each call borrows a pooled connection and returns it through try-with-resources.
 */
package dev.fendavia.flash.server.model.impl.notification;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.packet.NotificationsUpdatePacket;
import dev.fendavia.flash.util.gson.GSONUtils;

import java.util.UUID;

import redis.clients.jedis.Jedis;

public class RedisNotification extends Notification {

    public RedisNotification(UUID id) {
        this.id = id;
        this.load();
    }

    public RedisNotification(String title, String message) {
        this.id = UUID.randomUUID();
        this.title = title;
        this.message = message;
        this.sentAt = System.currentTimeMillis();
        this.save();
    }

    @Override
    public void load() {
        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()) {
            // hget yields null for an absent field, and Gson returns null for null input, which
            // the check below catches.
            Notification notification = GSONUtils.getGSON().fromJson(jedis.hget("Notifications", id.toString()), GSONUtils.NOTIFICATION);
            // A missing entry is written from the current fields, as the other backends do.
            if (notification == null) {
                this.save();
                return;
            }
            this.title = notification.getTitle();
            this.message = notification.getMessage();
            this.sentAt = notification.getSentAt();
        }
    }

    @Override
    public void delete() {
        Flash.getInstance().getServerHandler().getNotifications().remove(this);
        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()) {
            jedis.hdel("Notifications", id.toString());
        }
        new NotificationsUpdatePacket(Flash.getInstance().getServerHandler().getNotifications()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Override
    public void save() {
        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()) {
            jedis.hset("Notifications", id.toString(), GSONUtils.getGSON().toJson(this, GSONUtils.NOTIFICATION));
        }
    }

}

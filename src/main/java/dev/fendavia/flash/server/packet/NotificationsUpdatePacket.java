/*
 * Replaces the notification list on every server with the sender's list, or on this server alone
 * when Redis use is off. The list travels as a JSON string nested inside the packet object. It is
 * encoded with the list type from GSONUtils and decoded on the receiver into new Notification
 * objects. The notification backends send this packet from delete after removing an entry.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import java.util.List;

public class NotificationsUpdatePacket implements Packet, PacketListener {

    public NotificationsUpdatePacket() {
    }

    public NotificationsUpdatePacket(List<Notification> notifications) {
        this.notifications = notifications;
    }

    private List<Notification> notifications;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 1900;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("notifications", GSONUtils.getGSON().toJson(notifications, GSONUtils.NOTIFICATIONS()));

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public List<Notification> notifications() {
        // Each call decodes the string again, so the list passed to setNotifications is made of
        // new objects rather than the sender's instances.
        return GSONUtils.getGSON().fromJson(this.object.get("notifications").getAsString(), GSONUtils.NOTIFICATIONS());
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            onReceive(this);
            return;
        }

        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(NotificationsUpdatePacket packet) {
        Flash.getInstance().getServerHandler().setNotifications(packet.notifications());
    }
}

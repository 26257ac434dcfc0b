/*
 * Carries the maintenance on/off flag to every server, or applies it locally when Redis use is
 * off, and stores it in the MAINTENANCE setting on receipt. The flag reaches the handler only
 * through the JSON object: the sender writes it in serialize, a receiver gets the object in
 * deserialize, and status() reads it back.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

public class MaintenanceTogglePacket implements Packet, PacketListener {

    public MaintenanceTogglePacket() {
    }

    public MaintenanceTogglePacket(boolean status) {
        this.status = status;
    }

    private boolean status;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 1800;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("status", status);

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    /**
     * Throws if called before serialize or deserialize has put the status key into object.
     */
    public boolean status() {
        return this.object.get("status").getAsBoolean();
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
    public void onReceive(MaintenanceTogglePacket packet) {
        FlashLanguage.MAINTENANCE.update(packet.status());
    }
}

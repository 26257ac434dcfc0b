/*
 * Carries a server name and a status string as JSON and broadcasts them to staff as a server
 * monitor line on receipt. deserialize only keeps the JSON, and server() and status() read from
 * it. The fields set by the two-argument constructor are therefore used only while serializing.
 * With Redis use off, send serializes and handles the packet locally.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.packet.StaffMessagePacket;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

/**
 * A server's state changed (for example started or stopping); staff everywhere are told.
 */
public class ServerUpdatePacket implements Packet, PacketListener {

    /**
     * Used on the receiving side, where deserialize supplies the data.
     */
    public ServerUpdatePacket() {
    }

    public ServerUpdatePacket(String server, String status) {
        this.server = server;
        this.status = status;
    }

    private String server;
    private String status;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 3110;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("server", server);
        this.object.addProperty("status", status);

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public String server() {
        // Fails if the property is absent, as on a packet that was never serialized or
        // deserialized.
        return this.object.get("server").getAsString();
    }

    public String status() {
        return this.object.get("status").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Needed before onReceive, since the getters read the JSON object, not the fields.
            serialize();
            onReceive(this);
            return;
        }

        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(ServerUpdatePacket packet) {
        // E.g. server "hub" and status "started" give "&9[Server Monitor] &bhub &7started" before
        // color translation.
        StaffMessagePacket.broadcast("&9[Server Monitor] &b" + packet.server() + " &7" + packet.status());
    }
}

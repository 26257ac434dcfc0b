/*
 * Announces that a named player switched servers. The sender supplies the player name and both
 * server names as plain strings; each receiver, or this server alone without Redis use, builds one
 * colored staff line and hands it to StaffMessagePacket.broadcast.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

/**
 * A player moved from one server to another; staff are told.
 */
@NoArgsConstructor
public class ServerChangePacket implements Packet, PacketListener {

    private String player;
    private String from;
    private String to;

    private JsonObject object = new JsonObject();

    public ServerChangePacket(String player, String from, String to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    @Override
    public int id() {
        return 3180;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("player", player);
        object.addProperty("from", from);
        object.addProperty("to", to);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    /**
     * The three accessors read the received object, so on the sender they work only after
     * serialize has run.
     */
    public String player() {
        return object.get("player").getAsString();
    }

    public String from() {
        return object.get("from").getAsString();
    }

    public String to() {
        return object.get("to").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // serialize runs first so the accessors onReceive calls find their keys.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(ServerChangePacket packet) {
        // Only formats the line here; who sees it is decided inside StaffMessagePacket.broadcast.
        StaffMessagePacket.broadcast("&9[Staff] &b" + packet.player() + " &7moved from &f" + packet.from() + " &7to &f" + packet.to() + "&7.");
    }

}

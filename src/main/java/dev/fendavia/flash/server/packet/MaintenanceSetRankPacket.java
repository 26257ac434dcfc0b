/*
 * Carries a maintenance rank name to every server, or handles it in place when Redis use is off,
 * and writes it into the MAINTENANCE_RANK setting on receipt. The sending side fills rank and
 * serializes it into object. The receiving side gets object through deserialize and reads rank
 * back from it, so rank() works only after serialize or deserialize has run.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

public class MaintenanceSetRankPacket implements Packet, PacketListener {

    public MaintenanceSetRankPacket() {
    }

    public MaintenanceSetRankPacket(String rank) {
        this.rank = rank;
    }

    private String rank;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 1700;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("rank", rank);

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public String rank() {
        return this.object.get("rank").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Serializing first puts rank into object, which onReceive then reads through rank().
            serialize();
            onReceive(this);
            return;
        }

        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(MaintenanceSetRankPacket packet) {
        FlashLanguage.MAINTENANCE_RANK.update(packet.rank());
    }
}

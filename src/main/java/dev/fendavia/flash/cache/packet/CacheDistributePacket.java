package dev.fendavia.flash.cache.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import java.util.UUID;

public class CacheDistributePacket implements Packet, PacketListener {

    private UUID uuid;
    private String name;
    private JsonObject object = new JsonObject();

    public CacheDistributePacket(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public int id() {
        return 2400;
    }

    public JsonObject serialize() {
        this.object.addProperty("uuid", this.uuid.toString());
        this.object.addProperty("name", this.name);

        return this.object;
    }

    public UUID uuid() {
        return UUID.fromString(this.object.get("uuid").getAsString());
    }

    public String name() {
        return this.object.get("name").getAsString();
    }

    public void deserialize(JsonObject object) {
        this.object = object;
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            this.serialize();
            this.onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(CacheDistributePacket packet) {
        Flash.getInstance().getCacheHandler().getUserCache().update(packet.uuid(), packet.name(), false);
    }

    public CacheDistributePacket() {}
}

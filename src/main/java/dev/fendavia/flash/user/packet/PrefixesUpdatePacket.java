/*
 * Tells every server, or only this one without Redis use, to run the user handler's refreshAll;
 * the payload holds the sender's server name, which the receiver does not read.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

/**
 * Prefixes changed somewhere: every online player's display and permissions are re-applied. It
 * carries only the sending server's name.
 */
public class PrefixesUpdatePacket implements Packet, PacketListener {

    private JsonObject object = new JsonObject();

    public PrefixesUpdatePacket() {
    }

    @Override
    public int id() {
        return 3190;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("server", FlashLanguage.SERVER_NAME.getString());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Local delivery calls onReceive directly, so the refresh happens here at once.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(PrefixesUpdatePacket packet) {
        // The packet argument is not used; every receive triggers the same full refresh.
        Flash.getInstance().getUserHandler().refreshAll();
    }

}

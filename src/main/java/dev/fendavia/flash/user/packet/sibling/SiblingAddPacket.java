/*
 * Packet 550 asks for a sibling UUID to be added to a target user's sibling list. The constructor
 * fills plain fields, serialize copies them into the JSON object, and the accessors and onReceive
 * read only that object. send publishes through pidgin when Redis usage is on. Otherwise it
 * serializes and handles the packet in place.
 */
package dev.fendavia.flash.user.packet.sibling;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

@NoArgsConstructor
public class SiblingAddPacket implements Packet, PacketListener {

    private UUID uuid;
    private UUID sibling;

    /**
     * Wire form of the packet, replaced wholesale by deserialize. It stays empty on a
     * constructor-built packet until serialize runs.
     */
    private JsonObject object = new JsonObject();

    public SiblingAddPacket(UUID uuid, UUID sibling) {
        this.uuid = uuid;
        this.sibling = sibling;
    }

    @Override
    public int id() {
        return 550;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", uuid.toString());
        object.addProperty("sibling", sibling.toString());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public UUID sibling() {
        return UUID.fromString(object.get("sibling").getAsString());
    }

    @Override
    public void send(PidginHandler pidgin) {
        // Without Redis the packet is handled locally.
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // onReceive reads target and sibling through the JSON accessors, so skipping this step
            // would make them fail on a null property.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(SiblingAddPacket packet) {
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);
        UUID sibling = packet.sibling();

        if (user == null) return;
        // Stops a repeated add from storing the same UUID twice and skips a needless save.
        if (user.getSiblings().contains(sibling)) return;

        user.getSiblings().add(sibling);
        user.save(true);
    }

}

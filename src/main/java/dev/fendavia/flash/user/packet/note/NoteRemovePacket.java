/*
 * Removes a note string from the target's User on each server. The target and note go into object,
 * and send publishes them through Pidgin or, with REDIS_USAGE off, serializes and runs onReceive
 * at once. Receivers save only when a note equal to the packet's string was actually removed.
 */
package dev.fendavia.flash.user.packet.note;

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

/**
 * Removes a staff note from a loaded user.
 */
@NoArgsConstructor
public class NoteRemovePacket implements Packet, PacketListener {

    private UUID target;
    private String note;

    private JsonObject object = new JsonObject();

    public NoteRemovePacket(UUID target, String note) {
        this.target = target;
        this.note = note;
    }

    @Override
    public int id() {
        return 3250;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        object.addProperty("note", note);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public String note() {
        return object.get("note").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // serialize has just filled object, which is where onReceive's accessors read the
            // target and note.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(NoteRemovePacket packet) {
        // Only a user already loaded here is changed.
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);

        // remove reports whether anything changed. When no equal note exists, the handler returns
        // without saving, so a repeated or late packet costs no write.
        if (user == null || !user.getNotes().remove(packet.note())) return;

        user.save(true);
    }

}

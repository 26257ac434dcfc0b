/*
 * Carries the removal of a punishment to each server. The target UUID and the punishment, with its
 * removal fields, travel as JSON in object, sent through Pidgin or, with REDIS_USAGE off, handled
 * here after serialize. onReceive finds the target's punishments with the same id that are not yet
 * removed, copies the removal details onto them and saves. It sends nothing to the player.
 */
package dev.fendavia.flash.user.packet.punishment;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

/**
 * Marks a loaded user's punishment removed (matched by id, kept for history).
 */
@NoArgsConstructor
public class PunishmentRemovePacket implements Packet, PacketListener {

    private UUID target;
    private Punishment punishment;

    private JsonObject object = new JsonObject();

    public PunishmentRemovePacket(UUID target, Punishment punishment) {
        this.target = target;
        this.punishment = punishment;
    }

    @Override
    public int id() {
        return 3290;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        // The punishment is nested as the JSON from Punishment.serialize, so its removal fields
        // travel with it.
        object.add("punishment", punishment.serialize());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public Punishment punishment() {
        return Punishment.deserialize(object.getAsJsonObject("punishment"));
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // onReceive reads target and punishment back from object, which serialize has just
            // filled.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(PunishmentRemovePacket packet) {
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);
        Punishment removed = packet.punishment();

        // A null User means the removal is not applied on this server.
        if (user == null) return;
        for (Punishment punishment : user.getPunishments()) {
            // Already removed (for example by the sender itself): nothing to do.
            if (!punishment.getId().equals(removed.getId()) || punishment.isRemoved()) continue;

            punishment.setRemoved(true);
            punishment.setRemovedBy(removed.getRemovedBy());
            // If the packet's punishment is not marked removed, the receiving server's clock is
            // used instead. One sent unmarked at time T therefore gets this server's current time,
            // not T.
            punishment.setRemovedAt(removed.isRemoved() ? removed.getRemovedAt() : System.currentTimeMillis());
            punishment.setRemovedReason(removed.getRemovedReason());
            // A save happens for each punishment that matched, and none happens when nothing
            // matched.
            user.save(true);
        }
    }

}

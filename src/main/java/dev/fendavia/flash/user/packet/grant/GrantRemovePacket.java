/*
 * Carries the removal of a grant to each server. The target UUID and the grant, with its removal
 * fields, travel as JSON in object, sent through Pidgin or, with REDIS_USAGE off, handled here
 * after serialize. onReceive finds the target's grants with the same id that are not yet removed,
 * copies the removal details onto them and saves. It then refreshes permissions.
 */
package dev.fendavia.flash.user.packet.grant;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

/**
 * Marks a loaded user's grant removed (matched by id, kept for history) and re-applies their rank
 * and permissions.
 */
@NoArgsConstructor
public class GrantRemovePacket implements Packet, PacketListener {

    private UUID target;
    private Grant grant;

    private JsonObject object = new JsonObject();

    public GrantRemovePacket(UUID target, Grant grant) {
        this.target = target;
        this.grant = grant;
    }

    @Override
    public int id() {
        return 3230;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        object.add("grant", grant.serialize());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public Grant grant() {
        return Grant.deserialize(object.getAsJsonObject("grant"));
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
    public void onReceive(GrantRemovePacket packet) {
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);
        Grant removed = packet.grant();

        if (user == null) return;
        for (Grant grant : user.getGrants()) {
            // Grants already marked removed are skipped, so a server that removed the grant first
            // keeps its own removal details. If several grants match, each one is updated and
            // saved.
            if (!grant.getId().equals(removed.getId()) || grant.isRemoved()) continue;

            grant.setRemoved(true);
            grant.setRemovedBy(removed.getRemovedBy());
            // If the packet's grant is not marked removed, the receiving server's clock is used
            // instead. A grant sent unmarked at time T therefore gets this server's current time,
            // not T.
            grant.setRemovedAt(removed.isRemoved() ? removed.getRemovedAt() : System.currentTimeMillis());
            grant.setRemovedReason(removed.getRemovedReason());
            user.save(true);
        }
        // This runs even when no grant matched, so the permissions still follow the stored grants.
        Flash.getInstance().getUserHandler().refreshPermissions(user);
    }

}

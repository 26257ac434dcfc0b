/*
 * Adds a permission node to the target's own list on each server. The target and node go into
 * object, and send publishes them through Pidgin or, with REDIS_USAGE off, serializes and handles
 * them here. Receivers add and save only when the node is missing, then refresh the user's
 * permissions in both cases.
 */
package dev.fendavia.flash.user.packet.permission;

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
 * Adds a node to a loaded user's own permissions and re-applies them.
 */
@NoArgsConstructor
public class PermissionAddPacket implements Packet, PacketListener {

    private UUID target;
    private String permission;

    private JsonObject object = new JsonObject();

    public PermissionAddPacket(UUID target, String permission) {
        this.target = target;
        this.permission = permission;
    }

    @Override
    public int id() {
        return 3260;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        object.addProperty("permission", permission);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public String permission() {
        return object.get("permission").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // onReceive reads target and permission back from object, so serialize must run first.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(PermissionAddPacket packet) {
        // Only a user already loaded here is changed.
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);

        // A null User leaves this server untouched, with no save and no refresh.
        if (user == null) return;
        // The sender may have changed its copy already: then only the permissions are re-applied.
        if (!user.getPermissions().contains(packet.permission())) {
            user.getPermissions().add(packet.permission());
            user.save(true);
        }
        // This is called even when the node was already present, so the sender's own server, which
        // changed its copy first, still rebuilds its applied permissions.
        Flash.getInstance().getUserHandler().refreshPermissions(user);
    }

}

/*
 * Answers where a player is online in two trips of the same packet type. A request carries target
 * and requester with no server; every receiver that has the target online sends back a copy with
 * its own server name, and a receiver holding the requester tells them that server. Without Redis
 * use both trips run on this server.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A player asks whether another is online. The server that has the target replies with its name
 * set, and the asker is told where the target is.
 */
@NoArgsConstructor
public class OnlineCheckPacket implements Packet, PacketListener {

    private UUID target;
    private UUID requester;
    private String server;

    private JsonObject object = new JsonObject();

    public OnlineCheckPacket(UUID target, UUID requester) {
        this.target = target;
        this.requester = requester;
    }

    @Override
    public int id() {
        return 3130;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        object.addProperty("requester", requester.toString());
        // Only a reply names the server that has the target.
        if (server != null) object.addProperty("server", server);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public UUID requester() {
        return UUID.fromString(object.get("requester").getAsString());
    }

    /**
     * A missing server key is what marks a packet as a request rather than a reply.
     */
    public String server() {
        return object.has("server") ? object.get("server").getAsString() : null;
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
    public void onReceive(OnlineCheckPacket packet) {
        if (packet.server() == null) {
            // Servers without the target stay silent, so the requester hears nothing if the target
            // is online nowhere.
            if (Bukkit.getPlayer(packet.target()) == null) return;
            OnlineCheckPacket reply = new OnlineCheckPacket(packet.target(), packet.requester());

            // Set directly on the reply so its serialize writes the server key; the request object
            // is left untouched.
            reply.server = FlashLanguage.SERVER_NAME.getString();
            reply.send(Flash.getInstance().getRedisHandler().getPidginHandler());
            return;
        }
        // Only the server where the requester is online prints the answer; the target's name comes
        // from the user cache by uuid.
        Player asker = Bukkit.getPlayer(packet.requester());

        if (asker != null) {
            String name = Flash.getInstance().getCacheHandler().getUserCache().getName(packet.target());
            asker.sendMessage(CC.translate("&a" + name + " &eis online on &a" + packet.server() + "&e."));
        }
    }

}

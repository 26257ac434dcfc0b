/*
 * Sends a colored line to the servers a list of scopes selects. serialize stores the scopes as a
 * JSON-encoded string inside the message object, scopes() decodes it on receipt, and onReceive
 * prints the line to all players and the console only when a scope is GLOBAL or this server's
 * name.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * A broadcast for the servers named in its scopes, or for all of them with "GLOBAL".
 */
@NoArgsConstructor
public class ServerBroadcastPacket implements Packet, PacketListener {

    private String[] scopes;
    private String message;

    private JsonObject object = new JsonObject();

    public ServerBroadcastPacket(String[] scopes, String message) {
        this.scopes = scopes;
        this.message = message;
    }

    @Override
    public int id() {
        return 3170;
    }

    @Override
    public JsonObject serialize() {
        // The list travels as a string, not a JsonArray, so scopes() must parse it with the same
        // GSONUtils.STRING type.
        object.addProperty("scopes", GSONUtils.getGSON().toJson(Arrays.asList(scopes), GSONUtils.STRING));
        object.addProperty("message", message);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public List<String> scopes() {
        return GSONUtils.getGSON().fromJson(object.get("scopes").getAsString(), GSONUtils.STRING);
    }

    public String message() {
        return object.get("message").getAsString();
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
    public void onReceive(ServerBroadcastPacket packet) {
        String server = FlashLanguage.SERVER_NAME.getString();

        // Matching ignores case: scopes ["Hub-1"] reach a server named hub-1, and an empty scope
        // list reaches none.
        if (packet.scopes().stream().noneMatch(scope -> scope.equalsIgnoreCase("GLOBAL") || scope.equalsIgnoreCase(server))) return;
        // Translated once, outside the loop, and reused for every recipient.
        String text = CC.translate(packet.message());

        Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(text));
        Bukkit.getConsoleSender().sendMessage(text);
    }

}

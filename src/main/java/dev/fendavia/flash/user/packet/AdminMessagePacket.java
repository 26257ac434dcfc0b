/*
 * Carries one text line between servers and prints it, color-translated, to every online player
 * holding flash.admin and to the console. The sender's constructor sets the field, serialize
 * copies it into the JsonObject, and receivers read it back from that object after deserialize
 * replaces it.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A line for every admin ("flash.admin"), network-wide.
 */
@NoArgsConstructor
public class AdminMessagePacket implements Packet, PacketListener {

    private String message;

    private JsonObject object = new JsonObject();

    public AdminMessagePacket(String message) {
        this.message = message;
    }

    @Override
    public int id() {
        return 3140;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("message", message);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    /**
     * Reads the object, not the field, so it works on received packets whose message field was
     * never set.
     */
    public String message() {
        return object.get("message").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Without Redis use, serialize fills the object that message() reads before the packet
            // handles itself on this server only.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(AdminMessagePacket packet) {
        String text = CC.translate(packet.message());

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("flash.admin")) player.sendMessage(text);
        }
        Bukkit.getConsoleSender().sendMessage(text);
    }

}

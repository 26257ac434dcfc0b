/*
 * Sends a staff line to every server, where it reaches only the staff who should see it. send
 * either publishes the packet through Pidgin or, when REDIS_USAGE is off, serializes it and hands
 * it straight to onReceive, which passes the text to the static broadcast. The object field is the
 * wire form: serialize fills it from the constructor's message and deserialize replaces it, so
 * message() only works after one of the two has run.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A line for every staff member with staff notifications on, network-wide.
 */
@NoArgsConstructor
public class StaffMessagePacket implements Packet, PacketListener {

    private String message;

    private JsonObject object = new JsonObject();

    public StaffMessagePacket(String message) {
        this.message = message;
    }

    @Override
    public int id() {
        return 3150;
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

    public String message() {
        return object.get("message").getAsString();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // This must run before onReceive, because message() reads from object and not from the
            // message field.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(StaffMessagePacket packet) {
        broadcast(packet.message());
    }

    /**
     * Sends a line to this server's staff ("flash.staff") who have staff notifications on, and
     * to the console.
     */
    public static void broadcast(String message) {
        // Colour codes are translated once, and the same text then goes to every receiver.
        String text = CC.translate(message);

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission("flash.staff")) continue;
            User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), false);

            // A staff member for whom tryUser returns null still gets the line. One with a User
            // gets it only while staff notifications are on.
            if (user == null || user.getStaffInfo().isStaffNotifications()) player.sendMessage(text);
        }
        // The console gets every line, whatever the players' settings.
        Bukkit.getConsoleSender().sendMessage(text);
    }

}

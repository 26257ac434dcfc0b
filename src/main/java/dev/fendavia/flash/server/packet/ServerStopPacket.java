/*
 * Shuts down the server whose configured SERVER_NAME equals the packet's server field, after a
 * console notice and a short delay; other servers ignore it. The name travels in the JSON object
 * written by serialize and read by server() on receipt. With Redis use off, the packet is handled
 * only on the local server.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import org.bukkit.Bukkit;

public class ServerStopPacket implements Packet, PacketListener {

    public ServerStopPacket() {
    }

    public ServerStopPacket(String server) {
        this.server = server;
    }

    private String server;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 2100;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("server", server);

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public String server() {
        return this.object.get("server").getAsString();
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
    public void onReceive(ServerStopPacket packet) {
        String server = packet.server();

        if (!FlashLanguage.SERVER_NAME.getString().equals(server)) return;

        Bukkit.getConsoleSender().sendMessage(CC.translate("&cServer Reboot packet received... Executing in 2 seconds!"));
        // The delay is in server ticks: 40 ticks at the standard 20 per second gives the 2 seconds
        // the message announces. The shutdown runs on the main thread through the scheduler.
        Bukkit.getScheduler().runTaskLater(Flash.getInstance(), () -> {
            Bukkit.shutdown();
        }, 40L);
    }
}

/*
 * Runs a console command on the server whose configured SERVER_NAME equals the packet's server
 * field; every other server that receives it does nothing. With Redis use off, the packet is
 * handled only locally, so the command runs only if the target names this server. Server and
 * command travel in the JSON object, written in serialize and read back on receipt.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import org.bukkit.Bukkit;

public class ServerCommandPacket implements Packet, PacketListener {

    public ServerCommandPacket() {
    }

    public ServerCommandPacket(String server, String command) {
        this.server = server;
        this.command = command;
    }

    private String server;
    private String command;

    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 2000;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("server", server);
        this.object.addProperty("command", command);

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public String server() {
        return this.object.get("server").getAsString();
    }

    public String command() {
        return this.object.get("command").getAsString();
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
    public void onReceive(ServerCommandPacket packet) {
        String server = packet.server();
        String command = packet.command();

        // The comparison is exact and case-sensitive: a packet for lobby is ignored by a server
        // named Lobby, and a server field that is absent throws inside server() before this check.
        if (!FlashLanguage.SERVER_NAME.getString().equals(server)) return;

        Tasks.run(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
    }
}

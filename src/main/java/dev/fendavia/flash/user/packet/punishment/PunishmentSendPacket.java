/*
 * Announces a punishment message on every server. The message and a silent flag go into object,
 * and send publishes them through Pidgin or, with REDIS_USAGE off, serializes and handles them
 * here. onReceive either hands the text to StaffMessagePacket.broadcast with a prefix or shows it
 * to all online players and the console.
 */
package dev.fendavia.flash.user.packet.punishment;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.packet.StaffMessagePacket;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;

/**
 * Announces a punishment or its removal network-wide: to staff only when silent, else to everyone.
 */
@NoArgsConstructor
public class PunishmentSendPacket implements Packet, PacketListener {

    private String message;
    private boolean silent;

    private JsonObject object = new JsonObject();

    public PunishmentSendPacket(String message, boolean silent) {
        this.message = message;
        this.silent = silent;
    }

    @Override
    public int id() {
        return 3300;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("message", message);
        object.addProperty("silent", silent);

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public String message() {
        return object.get("message").getAsString();
    }

    public boolean silent() {
        return object.get("silent").getAsBoolean();
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // onReceive reads message and silent from object, so serialize has to fill it first.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(PunishmentSendPacket packet) {
        if (packet.silent()) {
            // broadcast is the static local method, so no further packet is sent. The console and
            // staff with notifications on get the text with "(Silent)" in front.
            StaffMessagePacket.broadcast("&7(Silent) " + packet.message());
            return;
        }
        // The public path translates colour codes here because it does not use broadcast.
        String text = CC.translate(packet.message());

        Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(text));
        // The console gets the line on both paths.
        Bukkit.getConsoleSender().sendMessage(text);
    }

}

/*
 * Passes a sync code to the servers so the player can be told it. The code travels as a Gson JSON
 * string next to a discord flag, and send publishes via Pidgin or, with REDIS_USAGE off,
 * serializes and handles it here. Receivers drop packets flagged discord, then message the code's
 * player if that player is online on this server.
 */
package dev.fendavia.flash.user.packet.sync;

import com.google.gson.JsonObject;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.model.SyncCode;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Carries a sync code between the game and the Discord side. Packets marked discord are meant for
 * the bot and are ignored here; others tell the player their code.
 */
@NoArgsConstructor
public class SyncCodeUpdatePacket implements Packet, PacketListener {

    private SyncCode code;
    private boolean discord;

    private JsonObject object = new JsonObject();

    public SyncCodeUpdatePacket(SyncCode code, boolean discord) {
        this.code = code;
        this.discord = discord;
    }

    @Override
    public int id() {
        return 3310;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("discord", discord);
        // The code is stored as a string holding JSON, so code() must parse it with the same Gson
        // instance.
        object.addProperty("code", GSONUtils.getGSON().toJson(code, SyncCode.class));

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public boolean discord() {
        return object.get("discord").getAsBoolean();
    }

    public SyncCode code() {
        return GSONUtils.getGSON().fromJson(object.get("code").getAsString(), SyncCode.class);
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            serialize();
            // onReceive reads discord and code from object, so serialize must run first.
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(SyncCodeUpdatePacket packet) {
        // A packet flagged discord is dropped before the code is even parsed.
        if (packet.discord()) return;
        SyncCode code = packet.code();

        // A packet built with a null code serializes it as "null", which parses back to null, so
        // it is ignored here.
        if (code == null) return;
        // Only a player online on this server is told; elsewhere the packet does nothing.
        Player player = Bukkit.getPlayer(code.getPlayerUUID());

        if (player != null) {
            player.sendMessage(CC.translate("&9[Sync] &eYour sync code is &a" + code.getCode() + "&e. Enter it on Discord to link your account."));
        }
    }

}

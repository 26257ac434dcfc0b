/*
 * Packet 2800 carries a ticket, one ticket message and the owner's sync information. The ticket
 * goes in as a nested JSON object from its own serializer, while the message and information are
 * stored as JSON strings. onReceive skips discord-flagged packets and packets without information.
 * It replaces the owner's ticket with the received one and saves the user. If the owner is online
 * on this server, it alerts them with a chat line and a sound.
 */
package dev.fendavia.flash.user.packet.ticket;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.user.model.Ticket;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.XSound;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@NoArgsConstructor
public class TicketSendMessagePacket implements Packet, PacketListener {

    private Ticket ticket;
    private Ticket.TicketMessage message;
    private SyncInformation information;
    private boolean discord;

    private JsonObject object = new JsonObject();

    public TicketSendMessagePacket(Ticket ticket, Ticket.TicketMessage message, SyncInformation information, boolean discord) {
        this.ticket = ticket;
        this.message = message;
        this.information = information;
        this.discord = discord;
    }

    @Override
    public int id() {
        return 2800;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("discord", discord);
        object.addProperty("message", GSONUtils.getGSON().toJson(message, GSONUtils.TICKET_MESSAGE));
        object.addProperty("information", GSONUtils.getGSON().toJson(information, GSONUtils.SYNC_INFORMATION));
        // Unlike the other fields, the ticket is added as a JSON object, so ticket() reads it with
        // getAsJsonObject.
        object.add("ticket", ticket.serialize());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public boolean discord() {
        return object.get("discord").getAsBoolean();
    }

    public Ticket ticket() {
        return Ticket.deserialize(object.get("ticket").getAsJsonObject());
    }

    public Ticket.TicketMessage ticketMessage() {
        return GSONUtils.getGSON().fromJson(object.get("message").getAsString(), GSONUtils.TICKET_MESSAGE);
    }

    public SyncInformation information() {
        return GSONUtils.getGSON().fromJson(object.get("information").getAsString(), GSONUtils.SYNC_INFORMATION);
    }

    @Override
    public void send(PidginHandler pidgin) {
        // Without Redis the packet is handled locally.
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Populates the object that the local onReceive call decodes.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(TicketSendMessagePacket packet) {
        if (packet.discord()) return;
        // A null information field is written by Gson as the text null, and reading it back yields
        // null, which ends handling here. Each information() call parses the string again.
        if (packet.information() == null) return;

        User user = Flash.getInstance().getUserHandler().tryUser(packet.information().getPlayerUUID(), true);

        // The whole stored ticket is replaced with the copy carried in the packet, not merged with
        // the user's existing one.
        user.setTicket(packet.ticket());
        user.save(true);

        Player player = Bukkit.getPlayer(user.getUuid());

        if (player != null) {
            player.sendMessage(CC.translate("&6[Discord Tickets] &eYou have a new message in your ticket! View in /ticket!"));
            // The level-up sound plays at the player's location with both volume and pitch at 2.0.
            player.playSound(player.getLocation(), XSound.ENTITY_PLAYER_LEVELUP.parseSound(), 2.0F, 2.0F);
        }
    }

}

/*
 * Carries a ticket-close event across servers as one JSON object that both sides share: serialize
 * writes the discord flag, the sync information and the ticket into it, deserialize swaps in the
 * received one, and the discord and information readers parse from it. send only reaches the
 * transport when the REDIS_USAGE setting is on; otherwise it handles the packet on this server.
 */
package dev.fendavia.flash.user.packet.ticket;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.user.model.Ticket;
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
 * A player's ticket was closed: the stored ticket is cleared and an online player told.
 */
@NoArgsConstructor
public class TicketClosePacket implements Packet, PacketListener {

    private Ticket ticket;
    private SyncInformation information;
    private boolean discord;

    /**
     * Filled by serialize on the sender and replaced by deserialize on a receiver; the readers
     * below fail until one of them has run.
     */
    private JsonObject object = new JsonObject();

    public TicketClosePacket(Ticket ticket, SyncInformation information, boolean discord) {
        this.ticket = ticket;
        this.information = information;
        this.discord = discord;
    }

    @Override
    public int id() {
        return 3320;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("discord", discord);
        // A null information is written as the text "null", which information() reads back as
        // null, so onReceive skips it.
        object.addProperty("information", GSONUtils.getGSON().toJson(information, GSONUtils.SYNC_INFORMATION));
        if (ticket != null) object.add("ticket", ticket.serialize());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public boolean discord() {
        return object.get("discord").getAsBoolean();
    }

    public SyncInformation information() {
        return GSONUtils.getGSON().fromJson(object.get("information").getAsString(), GSONUtils.SYNC_INFORMATION);
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // Fills object first, since onReceive reads the packet only through discord() and
            // information().
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(TicketClosePacket packet) {
        // Packets with the discord flag set change nothing here.
        if (packet.discord() || packet.information() == null) return;
        User user = Flash.getInstance().getUserHandler().tryUser(packet.information().getPlayerUUID(), true);

        if (user == null) return;
        user.setTicket(new Ticket());
        user.save(true);

        Player player = Bukkit.getPlayer(user.getUuid());

        if (player != null) {
            player.sendMessage(CC.translate("&6[Discord Tickets] &eYour ticket has been closed."));
        }
    }

}

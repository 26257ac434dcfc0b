/*
 * Tells the sender of a resolved report or help request about the outcome, on whichever server
 * handles the packet. The report is sent as a nested JSON string and rebuilt on receipt. If the
 * sender is online here, Report.sendUpdate messages them, saves the report and broadcasts the
 * report list. Otherwise the outcome is written into their user data. With Redis use off, the
 * packet is handled only on this server.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReportResolvePacket implements Packet, PacketListener {

    public ReportResolvePacket() {
    }

    public ReportResolvePacket(Report report) {
        this.report = report;
    }

    private Report report;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 1955;
    }

    @Override
    public JsonObject serialize() {
        this.object.addProperty("report", GSONUtils.getGSON().toJson(report, GSONUtils.REPORT()));

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public Report report() {
        return GSONUtils.getGSON().fromJson(this.object.get("report").getAsString(), GSONUtils.REPORT());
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
    public void onReceive(ReportResolvePacket packet) {
        Report report = packet.report();

        // Bukkit.getPlayer returns null when the player is not online on this server, which sends
        // control to the offline branch.
        Player player = Bukkit.getPlayer(report.getSender());

        if (player == null) {
            // The sender's player info records the resolved flag, the resolve reason, the request
            // text and whether it was a report; then the user is saved.
            User user = Flash.getInstance().getUserHandler().tryUser(report.getSender(), true);

            user.getPlayerInfo().setRequestResolved(true);
            user.getPlayerInfo().setResolveReason(report.getResolveMessage());
            user.getPlayerInfo().setRequest(report.getMessage());
            user.getPlayerInfo().setRequestReport(report.isReport());

            user.save(true);
            return;
        }

        report.sendUpdate(player);
    }
}

/*
 * Replaces the report list on every server with the sender's list, or on this server alone when
 * Redis use is off. The list is encoded with the report list type from GSONUtils into a JSON
 * string nested in the packet object. On receipt it is decoded into new Report objects and passed
 * to setReports. Report.sendUpdate and MongoReport.delete send this packet after changing a
 * report.
 */
package dev.fendavia.flash.server.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import java.util.List;

public class ReportsUpdatePacket implements Packet, PacketListener {

    public ReportsUpdatePacket() {
    }

    public ReportsUpdatePacket(List<Report> reports) {
        this.reports = reports;
    }

    private List<Report> reports;
    private JsonObject object = new JsonObject();

    @Override
    public int id() {
        return 1950;
    }

    @Override
    public JsonObject serialize() {
        // The list is stored as a string rather than a nested JSON tree, so reports() must parse
        // it with the same type.
        this.object.addProperty("reports", GSONUtils.getGSON().toJson(reports, GSONUtils.REPORTS()));

        return this.object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public List<Report> reports() {
        return GSONUtils.getGSON().fromJson(this.object.get("reports").getAsString(), GSONUtils.REPORTS());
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
    public void onReceive(ReportsUpdatePacket packet) {
        Flash.getInstance().getServerHandler().setReports(packet.reports());
    }
}

/*
 * Packet 3000 unlinks a player's sync information. It shares the same JSON layout as the update
 * packet, with roles and information stored as JSON strings. Unlike the other packets here, send
 * decides between local handling and publishing by RedisHandler.isEnabled(). onReceive ignores
 * discord-flagged packets and clears the user's stored sync information. It still computes the
 * player's in-game ranks into the received information and sends that back flagged discord=true.
 */
package dev.fendavia.flash.user.packet.sync;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.RedisHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@NoArgsConstructor
public class SyncResetPacket implements Packet, PacketListener {

    private SyncInformation information;
    private boolean discord;
    private List<String> roles;

    private JsonObject object = new JsonObject();

    public SyncResetPacket(SyncInformation information, boolean discord, List<String> roles) {
        this.information = information;
        this.discord = discord;
        this.roles = roles;
    }

    @Override
    public int id() {
        return 3000;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("discord", discord);
        object.addProperty("information", GSONUtils.getGSON().toJson(information, GSONUtils.SYNC_INFORMATION));
        // Stored as text, so roles() must parse the string rather than read an array.
        object.addProperty("roles", GSONUtils.getGSON().toJson(roles, GSONUtils.STRING));

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public SyncInformation information() {
        return GSONUtils.getGSON().fromJson(object.get("information").getAsString(), GSONUtils.SYNC_INFORMATION);
    }

    public List<String> roles() {
        return GSONUtils.getGSON().fromJson(object.get("roles").getAsString(), GSONUtils.STRING);
    }

    public boolean discord() {
        return object.get("discord").getAsBoolean();
    }

    @Override
    public void send(PidginHandler pidgin) {
        // Without Redis the packet is handled locally.
        if (!RedisHandler.isEnabled()) {
            // Without this the JSON object is empty and the accessors used by onReceive cannot
            // find their properties.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(SyncResetPacket packet) {
        if (packet.discord()) return;

        SyncInformation information = packet.information();
        User user = Flash.getInstance().getUserHandler().tryUser(information.getPlayerUUID(), true);
        Map<Long, Rank> conversion = Flash.getInstance().getUserHandler().getRankConversion();

        Map<String, Long> ingame = new HashMap<>();

        // Each active grant with a rank maps that rank's name to every conversion key holding the
        // identical Rank instance. A later matching key for the same name replaces the earlier
        // one.
        for (Grant grant : user.getActiveGrants()) {
            if (grant.getRank() == null) continue;

            conversion.forEach((key, value) -> {
                if (value == grant.getRank()) {
                    ingame.put(value.getName(), key);
                }
            });
        }

        information.setInGameRanks(ingame);
        // The user loses the sync link here, but the ranks gathered above still travel in the
        // reply.
        user.setSyncInformation(null);

        user.save(true);

        // Because the reply is flagged discord, this handler returns at once if it is handled
        // locally.
        new SyncResetPacket(information, true, packet.roles()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
        Player player = Bukkit.getPlayer(user.getUuid());

        if (player != null) {
            player.sendMessage(CC.translate("&9[Sync] &aYour discord account has been un-synced with your minecraft account!"));
        }
    }

}

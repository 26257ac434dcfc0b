/*
 * Packet 2600 stores a player's sync information and tells the other side the update is done.
 * Roles and information travel as JSON text held in string properties, and the accessors parse
 * them back on each call. onReceive acts only on packets whose discord flag is false. It records
 * the player's in-game ranks into the information, saves the user, and sends a copy flagged
 * discord=true carrying the same roles. That copy is ignored by this handler, so the exchange does
 * not loop.
 */
package dev.fendavia.flash.user.packet.sync;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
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
public class SyncInformationUpdatePacket implements Packet, PacketListener {

    private SyncInformation information;
    private boolean discord;
    private List<String> roles;

    private JsonObject object = new JsonObject();

    public SyncInformationUpdatePacket(SyncInformation information, boolean discord, List<String> roles) {
        this.information = information;
        this.discord = discord;
        this.roles = roles;
    }

    @Override
    public int id() {
        return 2600;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("discord", discord);
        // The list is encoded to a JSON string, not a JSON array, which is why roles() reads it
        // back with getAsString.
        object.addProperty("roles", GSONUtils.getGSON().toJson(roles, GSONUtils.STRING));
        object.addProperty("information", GSONUtils.getGSON().toJson(information, GSONUtils.SYNC_INFORMATION));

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

    public List<String> roles() {
        return GSONUtils.getGSON().fromJson(object.get("roles").getAsString(), GSONUtils.STRING);
    }

    @Override
    public void send(PidginHandler pidgin) {
        // Without Redis the packet is handled locally.
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // The handler reads discord, information and roles from the JSON object, so it must be
            // filled before the local call.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(SyncInformationUpdatePacket packet) {
        // Packets already flagged discord are replies that this handler produced itself, so they
        // are dropped.
        if (packet.discord()) return;

        SyncInformation information = packet.information();
        User user = Flash.getInstance().getUserHandler().tryUser(information.getPlayerUUID(), true);
        Map<Long, Rank> conversion = Flash.getInstance().getUserHandler().getRankConversion();

        Map<String, Long> ingame = new HashMap<>();

        // For each active grant, every conversion entry whose rank is the same instance is
        // recorded as name to key. For example, with conversion {101 -> Admin, 202 -> Mod} and
        // grants for Admin and Mod, ingame becomes {"Admin": 101, "Mod": 202}. Grants without a
        // rank add nothing.
        for (Grant grant : user.getActiveGrants()) {
            if (grant.getRank() == null) continue;

            conversion.forEach((key, value) -> {
                if (value == grant.getRank()) {
                    ingame.put(value.getName(), key);
                }
            });
        }

        information.setInGameRanks(ingame);
        user.setSyncInformation(information);

        user.save(true);

        // The reply carries the updated information with ingame ranks filled in. When Redis usage
        // is off it is handled locally and returns at the discord check.
        new SyncInformationUpdatePacket(information, true, packet.roles()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
        Player player = Bukkit.getPlayer(user.getUuid());

        // The notice reaches the player only if they are online on this server.
        if (player != null) {
            player.sendMessage(CC.translate("&9[Sync] &aYour discord account is now synced with your minecraft account!"));
        }
    }

}

/*
 * Sends a jail-credit change (set, add or remove a count) for one user across servers. serialize
 * stamps the sending server's name as origin; each receiver loads the user through tryUser,
 * applies TransactionType.apply to the current credits and saves only when isOwner says this
 * server persists for the target. Without Redis use the packet is handled only on this server.
 */
package dev.fendavia.flash.user.packet;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.handler.RedisHandler;
import dev.fendavia.flash.user.User;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Changes a user's jail credits. Every server that has the user loaded applies it in memory; only
 * the owner (see isOwner) saves, so ADD and REMOVE are persisted exactly once.
 */
@NoArgsConstructor
public class JailCreditsUpdatePacket implements Packet, PacketListener {

    private TransactionType type;
    private int amount;
    private UUID target;

    private JsonObject object = new JsonObject();

    public JailCreditsUpdatePacket(TransactionType type, int amount, UUID target) {
        this.type = type;
        this.amount = amount;
        this.target = target;
    }

    @Override
    public int id() {
        return 3120;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("type", type.name());
        object.addProperty("amount", amount);
        object.addProperty("target", target.toString());
        // origin is read from this server's name when serialized, so the sending server is the
        // origin.
        object.addProperty("origin", FlashLanguage.SERVER_NAME.getString());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public TransactionType type() {
        return TransactionType.valueOf(object.get("type").getAsString());
    }

    public int amount() {
        return object.get("amount").getAsInt();
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public String origin() {
        return object.get("origin").getAsString();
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
    public void onReceive(JailCreditsUpdatePacket packet) {
        boolean owner = isOwner(packet.target(), packet.origin());
        // The second argument is whether this server is the owner; when tryUser returns null,
        // nothing changes on this server.
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), owner);

        if (user == null) return;
        user.setJailCredits(packet.type().apply(user.getJailCredits(), packet.amount()));
        if (owner) user.save(true);
    }

    /**
     * The one server that persists a change for the target: the server they are online on, or,
     * when they are online nowhere, the server that sent the packet.
     */
    public static boolean isOwner(UUID target, String origin) {
        // Online on this server wins outright, whatever the origin.
        if (Bukkit.getPlayer(target) != null) return true;
        String server = FlashLanguage.SERVER_NAME.getString();

        if (!origin.equals(server)) return false;
        // When RedisHandler reports Redis disabled, the origin is the owner without consulting
        // other servers.
        if (!RedisHandler.isEnabled()) return true;
        String name = Flash.getInstance().getCacheHandler().getUserCache().getName(target);

        // Owner only if no other known server lists the target's cached name among its players;
        // e.g. origin hub with the target listed on survival returns false, leaving the save to
        // survival, where the first check holds.
        return Flash.getInstance().getServerHandler().getServers().values().stream().noneMatch(other -> {
            List<String> players = other.getActualPlayers();
            return !other.getName().equals(server) && players != null && players.contains(name);
        });
    }

    public enum TransactionType {
        SET, ADD, REMOVE;

        public int apply(int current, int amount) {
            // SET replaces, ADD and REMOVE adjust: with 10 credits and amount 3 they give 3, 13
            // and 7; nothing clamps, so REMOVE 15 from 10 gives -5.
            return this == SET ? amount : this == ADD ? current + amount : current - amount;
        }
    }

}

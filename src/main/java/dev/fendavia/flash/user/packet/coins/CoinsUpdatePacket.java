/*
 * Carries a coin change to every server that has the target loaded. serialize writes the
 * constructor's fields into object and tags them with this server's name as origin, and receivers
 * read them back through the accessors. send publishes via Pidgin, or with REDIS_USAGE off it
 * serializes and runs onReceive here. onReceive works out ownership from target and origin,
 * applies the change to the current balance and appends a CoinGrant holding the balances before
 * and after. It saves only when this server is the owner.
 */
package dev.fendavia.flash.user.packet.coins;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.user.packet.JailCreditsUpdatePacket;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

/**
 * Changes a user's coins and records a CoinGrant. Loaded copies apply it in memory; only the
 * owner (JailCreditsUpdatePacket.isOwner) saves, so it is persisted exactly once.
 */
@NoArgsConstructor
public class CoinsUpdatePacket implements Packet, PacketListener {

    private TransactionType type;
    private int amount;
    private UUID target;
    private UUID sender;
    private String reason;

    private JsonObject object = new JsonObject();

    public CoinsUpdatePacket(TransactionType type, int amount, UUID target, UUID sender, String reason) {
        this.type = type;
        this.amount = amount;
        this.target = target;
        this.sender = sender;
        this.reason = reason;
    }

    @Override
    public int id() {
        return 3200;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("type", type.name());
        object.addProperty("amount", amount);
        object.addProperty("target", target.toString());
        // No sender means the console.
        if (sender != null) object.addProperty("sender", sender.toString());
        object.addProperty("reason", reason);
        // Receivers pass this to JailCreditsUpdatePacket.isOwner. A packet without it falls back
        // to the rule in origin().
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

    public UUID sender() {
        return object.has("sender") ? UUID.fromString(object.get("sender").getAsString()) : null;
    }

    public String reason() {
        return object.has("reason") ? object.get("reason").getAsString() : null;
    }

    /**
     * Names sort in String order, so with servers "hub-10" and "hub-2" the fallback is "hub-10".
     */
    public String origin() {
        // The store sends no origin: the network's first server by name stands in for it, so a
        // target online nowhere is still saved once.
        return object.has("origin") ? object.get("origin").getAsString()
                : Flash.getInstance().getServerHandler().getServers().keySet().stream().sorted().findFirst().orElse("");
    }

    @Override
    public void send(PidginHandler pidgin) {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            // serialize must come first, because onReceive reads every value through accessors
            // that read object.
            serialize();
            onReceive(this);
            return;
        }
        Packet.super.send(pidgin);
    }

    @IncomingPacketHandler
    public void onReceive(CoinsUpdatePacket packet) {
        // The owner flag also goes to tryUser as its second argument. A null User ends the handler
        // with nothing applied or recorded.
        boolean owner = JailCreditsUpdatePacket.isOwner(packet.target(), packet.origin());
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), owner);

        if (user == null) return;
        int before = user.getCoins();
        // The type is matched by name into JailCreditsUpdatePacket.TransactionType, so that enum
        // needs a constant for each of SET, ADD and REMOVE, or valueOf throws
        // IllegalArgumentException. For REMOVE, "REMOVE" selects that enum's REMOVE, whose apply
        // receives the current coins and the amount.
        int after = JailCreditsUpdatePacket.TransactionType.valueOf(packet.type().name()).apply(before, packet.amount());

        user.setCoins(after);
        // The grant is recorded on every server holding the user, so the owner's saved copy
        // carries it as well. The timestamp comes from the receiving server's clock.
        user.getCoinGrants().add(new CoinGrant(packet.amount(), packet.reason(), before, after, packet.type().name(), packet.sender(), System.currentTimeMillis()));
        // On every other server the change stays in memory only.
        if (owner) user.save(true);
    }

    /**
     * This travels by name, and onReceive maps each name onto
     * JailCreditsUpdatePacket.TransactionType, so the two sets of names have to match.
     */
    public enum TransactionType {
        SET, ADD, REMOVE
    }

}

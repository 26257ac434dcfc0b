/*
 * Keeps the coin-shop sales map, keyed by sale name, the same on every server. The sale travels as
 * a Gson JSON string inside object, together with the update type. send publishes it via Pidgin,
 * or with REDIS_USAGE off it serializes and applies it here at once. Receivers parse a fresh
 * ShopSale and put or remove it by name.
 */
package dev.fendavia.flash.user.packet.coins;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.model.ShopSale;
import dev.fendavia.flash.util.gson.GSONUtils;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

/**
 * A coin-shop sale was created, changed or deleted. The sender has already changed its own map
 * and storage, so receivers only put or remove the map entry.
 */
@NoArgsConstructor
public class ShopSaleUpdatePacket implements Packet, PacketListener {

    private ShopSale sale;
    private UpdateType type;

    private JsonObject object = new JsonObject();

    public ShopSaleUpdatePacket(ShopSale sale, UpdateType type) {
        this.sale = sale;
        this.type = type;
    }

    @Override
    public int id() {
        return 3210;
    }

    @Override
    public JsonObject serialize() {
        // The sale is stored as a string holding JSON, not as a nested object, so sale() has to
        // parse it with the same Gson instance.
        object.addProperty("sale", GSONUtils.getGSON().toJson(sale, ShopSale.class));
        object.addProperty("type", type.name());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public ShopSale sale() {
        // Each call parses a new ShopSale, which is why onReceive calls it once and keeps that
        // copy.
        return GSONUtils.getGSON().fromJson(object.get("sale").getAsString(), ShopSale.class);
    }

    public UpdateType type() {
        return UpdateType.valueOf(object.get("type").getAsString());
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
    public void onReceive(ShopSaleUpdatePacket packet) {
        ShopSale sale = packet.sale();

        // CREATE and UPDATE both take the put branch and replace any sale with the same name. On
        // the local path the map receives the parsed copy, not the instance the sender passed in.
        if (packet.type() == UpdateType.DELETE) {
            // A delete uses only the sale's name; the other fields are ignored.
            Flash.getInstance().getUserHandler().getSales().remove(sale.getName());
        } else {
            Flash.getInstance().getUserHandler().getSales().put(sale.getName(), sale);
        }
    }

    public enum UpdateType {
        CREATE, UPDATE, DELETE
    }

}

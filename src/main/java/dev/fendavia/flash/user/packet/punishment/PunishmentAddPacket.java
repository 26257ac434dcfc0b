/*
 * Carries a new punishment to each server and applies it there. The target UUID and the
 * punishment's JSON go into object, and send publishes them through Pidgin or, with REDIS_USAGE
 * off, serializes and handles them here. onReceive stores and saves the punishment unless its id
 * is already on the User. If the target is online on this server, it then tells, kicks or enforces
 * according to the type.
 */
package dev.fendavia.flash.user.packet.punishment;

import com.google.gson.JsonObject;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import lombok.NoArgsConstructor;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Adds a punishment to a loaded user (once per id) and applies it to them when online here.
 */
@NoArgsConstructor
public class PunishmentAddPacket implements Packet, PacketListener {

    private UUID target;
    private Punishment punishment;

    private JsonObject object = new JsonObject();

    public PunishmentAddPacket(UUID target, Punishment punishment) {
        this.target = target;
        this.punishment = punishment;
    }

    @Override
    public int id() {
        return 3280;
    }

    @Override
    public JsonObject serialize() {
        object.addProperty("target", target.toString());
        // The punishment is kept as a nested JSON object from Punishment.serialize and read back
        // with Punishment.deserialize.
        object.add("punishment", punishment.serialize());

        return object;
    }

    @Override
    public void deserialize(JsonObject object) {
        this.object = object;
    }

    public UUID target() {
        return UUID.fromString(object.get("target").getAsString());
    }

    public Punishment punishment() {
        return Punishment.deserialize(object.getAsJsonObject("punishment"));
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
    public void onReceive(PunishmentAddPacket packet) {
        User user = Flash.getInstance().getUserHandler().tryUser(packet.target(), false);
        Punishment punishment = packet.punishment();

        // The player is never reached when this server has no User, even if they are online.
        if (user == null) return;
        // The sender may have added it already; it is still applied to the online player below.
        if (user.getPunishments().stream().noneMatch(other -> other.getId().equals(punishment.getId()))) {
            user.getPunishments().add(punishment);
            user.save(true);
        }
        // The lookup covers only this server. A target online elsewhere is dealt with by that
        // server's copy of the packet, and an offline target just keeps the stored punishment.
        Player player = Bukkit.getPlayer(packet.target());

        if (player == null) return;
        // For a punishment with reason "spam", this gives "&c", then the type's display, then ":
        // &fspam".
        String reason = "&c" + punishment.getType().getDisplay() + ": &f" + punishment.getReason();

        if (punishment.getType() == PunishmentType.MUTE || punishment.getType() == PunishmentType.WARN) {
            // A mute notice ends with the expiry in grey parentheses, while a warning shows the
            // message alone. Neither one removes the player.
            player.sendMessage(CC.translate(reason + (punishment.getType() == PunishmentType.MUTE ? " &7(" + punishment.getExpireString() + ")" : "")));
        } else if (punishment.getType() == PunishmentType.KICK) {
            // The kick goes through Tasks.run rather than being called directly like the messages
            // above; enforcement below is handled the same way.
            Tasks.run(() -> player.kickPlayer(CC.translate(reason)));
        } else {
            // BAN, IP_BAN and BLACKLIST: sent to jail or kicked.
            Tasks.run(() -> Flash.getInstance().getUserHandler().enforcePunishments(player, user));
        }
    }

}

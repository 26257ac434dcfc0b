package dev.fendavia.flash.util;

import dev.fendavia.flash.Flash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.entity.Player;

// Moves players between servers of the network through the proxy's "BungeeCord" plug-in channel.
public class BungeeUtils {

    // Flash registers the channel on enable.
    public static void sendPlayerToServer(Player player, String server) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The proxy reads the subchannel "Connect" and then the server name, both written as
            // writeUTF strings, in that order.
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The message travels through this player's connection.
        player.sendPluginMessage(Flash.getInstance(), "BungeeCord", bytes.toByteArray());
    }
}

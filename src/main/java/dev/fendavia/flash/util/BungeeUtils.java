package dev.fendavia.flash.util;

import dev.fendavia.flash.Flash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

// Moves players between servers of the network through the proxy's "BungeeCord" plug-in channel.
public class BungeeUtils {

    private static final String CHANNEL = "BungeeCord";
    private static boolean registered;

    public static void sendPlayerToServer(Player player, String server) {
        if (!registered) {
            Bukkit.getMessenger().registerOutgoingPluginChannel(Flash.getInstance(), CHANNEL);
            registered = true;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        player.sendPluginMessage(Flash.getInstance(), CHANNEL, bytes.toByteArray());
    }
}

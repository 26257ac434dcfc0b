/*
 * Sends a colour-translated message, in a ServerBroadcastPacket over the Redis pidgin handler,
 * either to the whole network or to named servers. The command form always targets GLOBAL.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.packet.ServerBroadcastPacket;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.command.CommandSender;

/**
 * Broadcasts a message as typed (colour codes only, no prefix) to every server.
 */
@CommandAlias("rawbroadcast|rbc")
@CommandPermission("op")
public class RawBroadcastCommand extends BaseCommand {

    @Default
    public static void rawBroadcast(CommandSender sender, @Name("message") String message) {
        // The whole typed text becomes the message, with the single scope "GLOBAL".
        broadcast(sender, new String[]{"GLOBAL"}, message);
    }

    /**
     * Scopes are server names or "GLOBAL".
     */
    public static void broadcast(CommandSender sender, String[] scopes, String message) {
        // Colour codes are translated before sending, so the packet carries finished text.
        new ServerBroadcastPacket(scopes, CC.translate(message)).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }
}

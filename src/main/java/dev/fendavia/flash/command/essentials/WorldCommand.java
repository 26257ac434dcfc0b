/*
 * Moves a player to another loaded world at the same x, y and z. The target defaults to the
 * sending player, and the console must name one.
 */
package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Optional;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashPlayer;
import dev.fendavia.flash.util.bukkit.CC;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("world|switchworld|changeworld")
@CommandPermission("flash.command.world")
public class WorldCommand extends BaseCommand {

    @Default
    @CommandCompletion("@worlds")
    public static void world(CommandSender sender, @Name("world") String world, @Name("target") @Optional FlashPlayer target) {
        // A player sender is wrapped in a FlashPlayer built from its own UUID and name.
        if (target == null && sender instanceof Player) target = new FlashPlayer(((Player)sender).getUniqueId(), sender.getName());
        if (target == null) {
            sender.sendMessage(CC.translate("&cYou must specify a target."));
            return;
        }
        // The spoof check runs before the world lookup, so a spoof target gets the generic error
        // even when the world name is wrong.
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()))) {
            sender.sendMessage(CC.translate("&cThere was an error performing this command..."));
            return;
        }
        // Bukkit.getWorld looks up loaded worlds by name, so an unknown or unloaded name gives
        // null.
        World bukkitWorld = Bukkit.getWorld(world);
        if (bukkitWorld == null) {
            sender.sendMessage(CC.translate("&cThat world does not exist."));
            return;
        }
        // Only the coordinates are copied; the new Location has yaw and pitch 0 instead of the
        // target's previous facing.
        target.getPlayer().teleport(new Location(bukkitWorld, target.getPlayer().getLocation().getX(), target.getPlayer().getLocation().getY(), target.getPlayer().getLocation().getZ()));
    }

}

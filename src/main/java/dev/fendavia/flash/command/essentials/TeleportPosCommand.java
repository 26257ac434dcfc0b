/*
 * Teleports a player to block coordinates in that player's current world. The target defaults to
 * the sender when a player runs the command, while the console must name one.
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

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("teleportpos|tppos|location|loc|relocate")
@CommandPermission("flash.command.teleport.position")
public class TeleportPosCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void teleport(CommandSender sender, @Name("x") int x, @Name("y") int y, @Name("z") int z, @Name("target") @Optional FlashPlayer target) {
        // A player sender is wrapped in a FlashPlayer built from its own UUID and name.
        if (target == null && sender instanceof Player) target = new FlashPlayer(((Player)sender).getUniqueId(), sender.getName());
        if (target == null) {
            sender.sendMessage(CC.translate("&cYou must specify a target."));
            return;
        }
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()))) {
            sender.sendMessage(CC.translate("&cThere was an error performing this command..."));
            return;
        }
        // The world is the target's current one, and this constructor sets yaw and pitch to 0, so
        // the target also ends up facing a fixed direction.
        Location location = new Location(target.getPlayer().getWorld(), x, y, z);
        // Centers on the block: x 10 becomes 10.5, and x -3 becomes -2.5 because getBlockX floors.
        // y stays the whole number given, so the target lands at the bottom of block y.
        location.setX(location.getBlockX() + 0.5);
        location.setZ(location.getBlockZ() + 0.5);

        target.getPlayer().teleport(location);
    }

}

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

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("heal")
@CommandPermission("flash.command.heal")
public class HealCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void heal(CommandSender sender, @Name("target") @Optional FlashPlayer target) {
        if (target == null && sender instanceof Player) {
            target = new FlashPlayer(((Player) sender).getUniqueId(), sender.getName());
        }
        if (target == null) {
            sender.sendMessage(CC.translate("&cYou must specify a target."));
            return;
        }
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()))) {
            sender.sendMessage(CC.translate("&aSuccessfully healed."));
            return;
        }

        target.getPlayer().setHealth(20);
        target.getPlayer().setFoodLevel(20);
        target.getPlayer().setSaturation(20);

        sender.sendMessage(CC.translate("&aSuccessfully healed."));
    }

}

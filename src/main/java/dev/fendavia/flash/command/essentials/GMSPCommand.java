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

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("gmsp")
@CommandPermission("flash.command.gamemode.spectator")
public class GMSPCommand extends BaseCommand {

    @Default
    @CommandCompletion("@target")
    public static void gmsp(CommandSender sender, @Name("target") @Optional FlashPlayer target) {
        if (target == null && sender instanceof Player) {
            target = new FlashPlayer(((Player) sender).getUniqueId(), sender.getName());
        }
        if (target == null) {
            sender.sendMessage(CC.translate("&cYou must specify a target."));
            return;
        }
        if (Flash.getInstance().getSpoofHandler().getSpoofPlayers().containsKey(Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()))) {
            sender.sendMessage(CC.translate("&6" + Flash.getInstance().getCacheHandler().getUserCache().getName(target.getPlayerUUID()) + "'s GameMode&7: &fSPECTATOR"));
            return;
        }

        target.getPlayer().setGameMode(GameMode.SPECTATOR);
        if (sender == target.getPlayer()) {
            sender.sendMessage(CC.translate("&6GameMode&7: &fSPECTATOR"));
        } else {
            sender.sendMessage(CC.translate("&6" + target.getPlayer().getName() + "'s GameMode&7: &fSPECTATOR"));
        }
    }
}

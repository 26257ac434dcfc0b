package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.server.Server;
import dev.fendavia.flash.util.StringUtils;
import dev.fendavia.flash.util.bukkit.CC;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

@CommandAlias("glist|globallist")
@CommandPermission("flash.command.globallist")
public class GListCommand extends BaseCommand {

    @Default
    public static void gList(CommandSender sender) {
        int count = 0;
        int sub = 0;

        for (Server server : Flash.getInstance().getServerHandler().getServers().values()) {
            List<String> addedList = new ArrayList<>();
            for (SpoofHandler.SpoofPlayer player : server.getSpoofPlayers()) {
                addedList.add(player.getName());
            }
            addedList.addAll(server.getActualPlayers());

            addedList = addedList.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());

            sender.sendMessage(CC.translate("&a[" + server.getName() + "] &e(" + (server.isWhitelist() ? server.getRawOnline() : server.getOnline()) + "): &f" + StringUtils.join(addedList, ", ")));

            count += server.getRawOnline();

            if (server.isWhitelist()) {
                sub += server.getOnline() - server.getRawOnline();
            }
        }

        sender.sendMessage(CC.translate("&a[Total] &e(" + (SpoofHandler.getSpoofedCount(count) - sub) + ")"));
    }

}

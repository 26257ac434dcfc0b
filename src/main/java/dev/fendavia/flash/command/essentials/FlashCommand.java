package dev.fendavia.flash.command.essentials;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.HelpEntry;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.command.user.punishment.resolve.UnBanCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnBlacklistCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnIPBanCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnMuteCommand;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.PagedItem;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("flash|core")
@CommandPermission("flash.command.core")
public class FlashCommand extends BaseCommand {

    @Subcommand("reload|reloadconfig")
    @Description("reloads all flash modules")
    public static void reload(CommandSender sender) {
        Flash.getInstance().reloadConfig();
        try {
            Flash.getInstance().getMenusYML().reloadConfig();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        Flash.getInstance().getModules().forEach(lModule::reload);
        sender.sendMessage(CC.translate("&cSuccessfully reloaded the handlers and configs"));
    }

    @Subcommand("unpunishall")
    public static void unpunishall(CommandSender sender, @Name("exemptions") @Optional String exemptions) {
        if (sender instanceof Player) return;

        // Exempted players are named in one argument, separated by commas or spaces.
        List<UUID> exempt = new ArrayList<>();
        if (exemptions != null) for (String name : exemptions.split("[, ]+")) exempt.add(Flash.getInstance().getCacheHandler().getUserCache().getUUID(name));

        Tasks.runAsync(() -> {
            for (UUID uuid : Flash.getInstance().getCacheHandler().getUserCache().allUUIDs()) {
                if (exempt.contains(uuid)) continue;
                UnBanCommand.unban(Bukkit.getConsoleSender(), uuid, "Summer Punishment Wipe 6/16/23");
                UnMuteCommand.unmute(Bukkit.getConsoleSender(), uuid, "Summer Punishment Wipe 6/16/23");
                UnBlacklistCommand.unBanIp(Bukkit.getConsoleSender(), uuid, "Summer Punishment Wipe 6/16/23");
                UnIPBanCommand.unBanIp(Bukkit.getConsoleSender(), uuid, "Summer Punishment Wipe 6/16/23");
            }
        });

    }

    @Subcommand("togglemaintenance")
    @Description("toggles the maintenance mode")
    public static void togglemaintenance(CommandSender sender) {
        FlashLanguage.MAINTENANCE.update(!FlashLanguage.MAINTENANCE.getBoolean());
        sender.sendMessage(CC.translate("&eMaintenance is now status is now " + FlashLanguage.MAINTENANCE.getBoolean() + "."));
        sender.sendMessage(CC.translate("&eRank: " + FlashLanguage.MAINTENANCE_RANK.getString()));
    }

    @Subcommand("wellington")
    public static void wellington(CommandSender sender, @Name("multiplier") double multiplier) {
        if (sender instanceof Player) return;

        double old = SpoofHandler.getMultiplier();

        SpoofHandler.setMultiplier(multiplier);

        Flash.getInstance().getSpoofHandler().save();
        Flash.getInstance().getSpoofHandler().cache();
        new SpoofHandler.SpoofUpdateMultiplierPacket(old, multiplier).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }


    @Subcommand("wellington?")
    public static void wellington(CommandSender sender) {
        if (sender instanceof Player) return;

        double old = SpoofHandler.getMultiplier();

        sender.sendMessage(CC.translate(String.valueOf(old)));
    }

    @Subcommand("setmaintenancerank")
    @CommandCompletion("@rank")
    @Description("sets the maintenance rank")
    public static void setmaintenancerank(CommandSender sender, @Name("rank") Rank rank) {
        FlashLanguage.MAINTENANCE_RANK.update(rank.getName());
        sender.sendMessage(CC.translate("&eMaintenance is now status is now " + FlashLanguage.MAINTENANCE.getBoolean() + "."));
        sender.sendMessage(CC.translate("&eRank: " + FlashLanguage.MAINTENANCE_RANK.getString()));
    }


    @HelpCommand
    @Default
    @Subcommand("help|?|helpme")
    public static void help(CommandSender sender, @Name("help") @Optional CommandHelp help) {
        int page = help.getPage();
        List<String> header = CC.translate(Arrays.asList(CC.CHAT_BAR, "&6&lFlash Command Help"));
        List<String> entries = new ArrayList<>();

        for (HelpEntry entry : help.getHelpEntries()) {
            entries.add("&e/" + entry.getCommand() + " " + entry.getParameterSyntax() + " &7- " + entry.getDescription());
        }

        PagedItem pagedItem = new PagedItem(entries, header, 10);

        pagedItem.send((CommandSender) help.getIssuer().getIssuer(), page);
        help.getIssuer().sendMessage(" ");
        help.getIssuer().sendMessage("&7You can do /flash help <page> - You're currently viewing on page #" + page + ".");
        help.getIssuer().sendMessage(CC.CHAT_BAR);
    }
}

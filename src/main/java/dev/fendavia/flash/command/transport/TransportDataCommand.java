/*
 * Starts LuckPerms rank or user transport jobs through the plugin's transport handler. Each job
 * runs on an async task, and the sender is passed along so the transport can report back to it.
 */
package dev.fendavia.flash.command.transport;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.util.bukkit.Tasks;

import org.bukkit.command.CommandSender;

@CommandAlias("transportdata|transport|transfer")
@CommandPermission("flash.command.transport")
public class TransportDataCommand extends BaseCommand {

    /**
     * Running the base command with no arguments does nothing and produces no output.
     */
    @Default
    public static void help(CommandSender sender) {
    }

    @CommandAlias("luckpermsranks|lpranks")
    public static void luckpermsranks(CommandSender sender) {
        Tasks.runAsync(() -> Flash.getInstance().getTransportHandler().getLuckPermsTransport().transportRanks(sender));
    }

    @CommandAlias("luckpermsusers|lpusers")
    public static void luckpermsusers(CommandSender sender) {
        Tasks.runAsync(() -> Flash.getInstance().getTransportHandler().getLuckPermsTransport().transportUsers(sender));
    }


}

// Stand-in for Aikar's command framework: the help of one root command, as the sender may use it.
package co.aikar.commands;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandHelp {

    private final int page;
    private final List<HelpEntry> helpEntries;
    private final CommandIssuer issuer;

    CommandHelp(CommandSender sender, int page, List<HelpEntry> helpEntries) {
        this.page = page;
        this.helpEntries = helpEntries;
        this.issuer = new CommandIssuer() {
            @SuppressWarnings("unchecked")
            public <T> T getIssuer() {
                return (T) sender;
            }

            public void sendMessage(String message) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }
        };
    }

    public int getPage() {
        return page;
    }

    public List<HelpEntry> getHelpEntries() {
        return helpEntries;
    }

    public CommandIssuer getIssuer() {
        return issuer;
    }
}

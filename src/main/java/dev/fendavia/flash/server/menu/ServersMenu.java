/*
 * Shows a paged menu with one display-only entry per server in the server handler's map, sorted by
 * name. When Redis is off, it shows a single barrier entry instead. Each entry shows whitelist
 * state by wool color, the player count from getOnline, the MOTD and the time since the entry was
 * last updated.
 */
package dev.fendavia.flash.server.menu;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.RedisHandler;
import dev.fendavia.flash.server.Server;
import dev.fendavia.flash.util.TimeUtils;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One entry per server of the network, read from the Redis "Servers" hash.
 */
public class ServersMenu extends PagedMenu {

    // Read once per menu: the paged layout asks for the buttons several times per render.
    private List<Server> servers;

    @Override
    public String getPageTitle(Player player) {
        return "&eServers";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        if (!RedisHandler.isEnabled()) {
            buttons.add(entry(new ItemBuilder(Material.BARRIER).setName("&cRedis is not connected, no servers to show.").create()));
            return buttons;
        }

        // Filled on first use and then kept, so servers added or updated later appear only in a
        // new menu instance.
        if (servers == null) {
            servers = new ArrayList<>(Flash.getInstance().getServerHandler().getServers().values());
            servers.sort(Comparator.comparing(Server::getName));
        }
        for (Server server : servers) {
            // Whole seconds since the last update, floored at zero if lastUpdated is ahead of this
            // clock; e.g. 125400 ms ago gives 125.
            long ago = Math.max(0, (System.currentTimeMillis() - server.getLastUpdated()) / 1000L);
            // Red wool marks a whitelisted server, lime an open one. getOnline adds spoof players
            // to the real count.
            buttons.add(entry(new ItemBuilder(server.isWhitelist() ? Material.RED_WOOL : Material.LIME_WOOL)
                    .setName("&e" + server.getName())
                    .setLore(
                            "&eOnline&7: &f" + server.getOnline() + "/" + server.getMaxPlayers(),
                            "&eWhitelist&7: " + (server.isWhitelist() ? "&aOn" : "&cOff"),
                            "&eMOTD&7: &f" + server.getMotd(),
                            "&eLast Update&7: &f" + (ago == 0 ? "just now" : TimeUtils.formatLongIntoDetailedString(ago) + " ago"))
                    .create()));
        }
        return buttons;
    }

    /**
     * Wraps a fixed item as a button that overrides only getItem.
     */
    private static Button entry(ItemStack item) {
        return new Button() {
            @Override
            public ItemStack getItem() {
                return item;
            }
        };
    }
}

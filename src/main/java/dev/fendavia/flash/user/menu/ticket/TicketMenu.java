/*
 * Paged menu that shows a user's ticket history as paper items, one per message, in the reverse of
 * MessageDateComparator's order. Each item is titled with the message's send time in the
 * configured time zone. Its lore holds the sender's Discord name and the message text between two
 * bars. The menu reports autoUpdate as true.
 */
package dev.fendavia.flash.user.menu.ticket;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.comparator.MessageDateComparator;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TicketMenu extends PagedMenu {

    private User user;

    public TicketMenu(User user) {
        this.user = user;
    }

    @Override
    public String getPageTitle(Player player) {
        return "Ticket Messages";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        // A fresh formatter with the default pattern is made on every call and shared by all
        // buttons built in that call.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(FlashLanguage.TIMEZONE.getString()));

        // The button list is rebuilt from getHistory on every call, so messages added to the
        // ticket appear the next time pages are requested.
        return user.getTicket().getHistory().stream().sorted(new MessageDateComparator().reversed()).map(message -> new Button() {

            @Override
            public int getSlot() {
                return 0;
            }

            @Override
            public ItemStack getItem() {
                return new ItemBuilder(Material.PAPER)
                        .setName(CC.GOLD + sdf.format(message.getTimeSent()))
                        .setLore(
                                CC.SB_BAR,
                                "&eSender: " + message.getDiscordName(),
                                "&eMessage: " + message.getMessage(),
                                CC.SB_BAR
                        )
                        .create();
            }
        }).collect(Collectors.toList());
    }

    @Override
    public boolean autoUpdate() {
        return true;
    }
}

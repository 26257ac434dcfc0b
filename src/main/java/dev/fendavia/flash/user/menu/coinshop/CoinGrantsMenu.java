/*
 * Lists a given set of coin grants as paper items in a paged menu titled "Coin Grants", oldest
 * first. Each item's lore shows the grant's sender, reason, amount, the balance before and after,
 * and when it was sent.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.UserUtils;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CoinGrantsMenu extends PagedMenu {

    private List<CoinGrant> grants;

    public CoinGrantsMenu(List<CoinGrant> grants) {
        this.grants = grants;
    }

    @Override
    public String getPageTitle(Player player) {
        return "Coin Grants";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Sorting a stream by sentAt ascending and collecting it into a new list leaves the passed
        // list's order alone; a grant sent at 1000 appears before one sent at 2000.
        for (CoinGrant grant : grants.stream().sorted(Comparator.comparingLong(CoinGrant::getSentAt)).collect(Collectors.toList())) {
            buttons.add(new Button() {
                @Override
                public int getSlot() {
                    // Every button returns slot 0, so only their order in the returned list tells
                    // them apart.
                    return 0;
                }

                @Override
                public ItemStack getItem() {
                    return new ItemBuilder(Material.PAPER)
                            .setName("&e&l" + grant.getTransactionType().name())
                            .setLore(CC.MENU_BAR,
                                    "&eSender&7: &f" + (grant.getSender() == null ? "&4Console" : UserUtils.formattedName( grant.getSender())),
                                    "&eReason&7: &f" + (grant.getReason() == null ? "N/A" : grant.getReason()),
                                    "&eTotal Transaction&7: &f" + grant.getTransacted(),
                                    "&eTransaction&7: &f" + grant.getBeforeCoins() + " -> " + grant.getNewCoins(),
                                    "&eSent At&7: &f" + grant.getSentAtDate() + " EST",
                                    CC.MENU_BAR
                            ).create();
                }
            });
        }

        return buttons;
    }
}

/*
 * Lists a given set of purchase transactions as paper items in a paged menu titled "Transactions",
 * oldest purchase first. Each item is named by the transaction id. Its lore shows the purchaser,
 * the balance before and after, the item with its cost, the purchase date and the server.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.user.model.Transaction;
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

public class TransactionsMenu extends PagedMenu {

    private List<Transaction> transactions;

    public TransactionsMenu(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public String getPageTitle(Player player) {
        return "Transactions";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Sorting a stream by purchasedAt ascending and collecting it leaves the passed list's
        // order alone; a purchase at 500 appears before one at 900.
        for (Transaction transaction : transactions.stream().sorted(Comparator.comparingLong(Transaction::getPurchasedAt)).collect(Collectors.toList())) {
            buttons.add(new Button() {
                @Override
                public int getSlot() {
                    // All buttons return slot 0, so list order alone separates them.
                    return 0;
                }

                @Override
                public ItemStack getItem() {
                    return new ItemBuilder(Material.PAPER)
                            .setName("&e&l" + transaction.getId())
                            .setLore(CC.MENU_BAR,
                                    "&ePurchaser&7: &f" + (transaction.getPlayer() == null ? "N/A" : UserUtils.formattedName(transaction.getPlayer())),
                                    "&eAmount&7: &f" + transaction.getPreviousCoins() + " -> " + transaction.getAfterCoins(),
                                    "&eItem&7: &f" + transaction.getDisplayName() + " &7(" + transaction.getCost() + ")",
                                    "&ePurchased At&7: &f" + transaction.getPurchasedAtDate(),
                                    "&eServer&7: &f" + transaction.getServer(),
                                    CC.MENU_BAR
                            ).create();
                }
            });
        }

        return buttons;
    }
}

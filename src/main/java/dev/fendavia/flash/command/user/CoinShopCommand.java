/*
 * Handles the coin shop commands. The base command opens the shop menu, while op-only subcommands
 * reload user data, manage shop sales and show transaction and coin-grant history. Sale
 * subcommands work on the shared sales map from the user handler in one order: check whether the
 * name exists, change the ShopSale, save it, then send a ShopSaleUpdatePacket through the Redis
 * pidgin handler. The history subcommands gather records for a target UUID, optionally filtered by
 * one key:value parameter. Players see the results in a menu and other senders get them as chat
 * lines.
 */
package dev.fendavia.flash.command.user;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Single;
import co.aikar.commands.annotation.Subcommand;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.user.menu.coinshop.CoinGrantsMenu;
import dev.fendavia.flash.user.menu.coinshop.CoinShopMenu;
import dev.fendavia.flash.user.menu.coinshop.ShopSaleMenu;
import dev.fendavia.flash.user.menu.coinshop.TransactionsMenu;
import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.user.model.ShopSale;
import dev.fendavia.flash.user.model.Transaction;
import dev.fendavia.flash.user.packet.coins.ShopSaleUpdatePacket;
import dev.fendavia.flash.util.JavaUtils;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.bukkit.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("coins|coin|coinshop|cs|store|coinsshop")
public class CoinShopCommand extends BaseCommand {

    @Default
    public static void coinShop(Player sender) {
        // The menu receives the sender's own User, looked up by UUID.
        new CoinShopMenu(Flash.getInstance().getUserHandler().tryUser(sender.getUniqueId(), true)).openMenu(sender);
    }

    @Subcommand("reload")
    @CommandPermission("op")
    public void reload(CommandSender sender) {
        // No confirmation message is sent; only the user handler's reload runs.
        Flash.getInstance().getUserHandler().reload();
    }

    @Subcommand("sale editor")
    @CommandPermission("op")
    public void editor(Player sender) {
        new ShopSaleMenu().openMenu(sender);
    }

    @Subcommand("sale create")
    @CommandPermission("op")
    public void create(CommandSender sender, @Name("name") String name, @Name("time") String timeStr, @Name("displayName") String displayName) {
        // Sale names are map keys compared exactly, so names that differ only in case count as
        // separate sales.
        if (Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale already exists!"));
            return;
        }

        // The fourth argument is the current time in milliseconds since the epoch, and the time
        // string is handed to JavaUtils.parse as given.
        ShopSale sale = new ShopSale(name, displayName, JavaUtils.parse(timeStr), System.currentTimeMillis());
        sender.sendMessage(CC.translate("&aYou have created a new sale! Edit it in /coinshop sale editor!"));
        // The local map is updated first, then storage, and the CREATE packet goes out last.
        Flash.getInstance().getUserHandler().getSales().put(name, sale);
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.CREATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("sale delete")
    @CommandPermission("op")
    public void delete(CommandSender sender, @Name("name") String name) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        // The sale is fetched before removal so that the same instance can be passed to
        // deleteShopSale and carried in the DELETE packet.
        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);
        sender.sendMessage(CC.translate("&cYou have deleted a sale!"));
        Flash.getInstance().getUserHandler().getSales().remove(name);
        Flash.getInstance().getUserHandler().deleteShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.DELETE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("sale setdiscount")
    @CommandPermission("op")
    public void setdiscount(CommandSender sender, @Name("name") String name, @Name("PERCENT,AMOUNT") String discountTypeStr, @Name("value") double value) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        ShopSale.DiscountType discountType = null;

        // Matching ignores case, so "percent" or "Amount" are accepted; the loop has no break, but
        // enum names are unique, so at most one type matches.
        for (ShopSale.DiscountType type : ShopSale.DiscountType.values()) {
            if (type.name().equalsIgnoreCase(discountTypeStr.toUpperCase())) {
                discountType = type;
            }
        }

        // An unrecognised discount type ends the command without any message to the sender.
        if (discountType == null) return;

        // A percentage is stored as the price multiplier left after the discount
        if (discountType == ShopSale.DiscountType.PERCENT) {
            // For example, a value of 25 becomes (100 - 25) / 100 = 0.75, and 0 becomes 1.0;
            // AMOUNT values are stored unchanged.
            value = ((100 - value) / 100);
        }

        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);
        // Any earlier discount on the sale is replaced, not combined.
        sale.setDiscount(new ShopSale.Discount(discountType, value));

        sender.sendMessage(CC.translate("&aYou have edited a sale!"));
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.UPDATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("sale packageinfo add")
    @CommandPermission("op")
    public void packageinfoAdd(CommandSender sender, @Name("name") String name, @Name("package|global") @Single String packages) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);

        // A sale with no package list gets an empty ArrayList first, so the add below has a list
        // to work on.
        if (sale.getPackages() == null) sale.setPackages(new ArrayList<>());

        // Entries are lowercased here, and remove lowercases its input too, so mixed-case input
        // still matches.
        sale.getPackages().add(packages.toLowerCase());

        sender.sendMessage(CC.translate("&aYou have added the " + packages + " package to the sale."));
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.UPDATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("sale packageinfo remove")
    @CommandPermission("op")
    public void packageinfoRem(CommandSender sender, @Name("name") String name, @Name("package|global") @Single String packages) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);

        if (sale.getPackages() == null) sale.setPackages(new ArrayList<>());

        // List.remove drops only the first equal entry; when the name is absent the list stays the
        // same, yet the sale is still saved and an UPDATE packet sent.
        sale.getPackages().remove(packages.toLowerCase());

        sender.sendMessage(CC.translate("&cYou have remove the " + packages + " package from the sale."));
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.UPDATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }


    /**
     * Category names go into the same packages list as package names, lowercased, so the package
     * and category subcommands read and write one shared list.
     */
    @Subcommand("sale categoryinfo add")
    @CommandPermission("op")
    public void categoryinfoAdd(CommandSender sender, @Name("name") String name, @Name("package|global") @Single String category) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);

        if (sale.getPackages() == null) sale.setPackages(new ArrayList<>());

        sale.getPackages().add(category.toLowerCase());

        sender.sendMessage(CC.translate("&aYou have added the " + category + " category to the sale."));
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.UPDATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("sale categoryinfo remove")
    @CommandPermission("op")
    public void categoryinfoRemove(CommandSender sender, @Name("name") String name, @Name("package|global") @Single String category) {
        if (!Flash.getInstance().getUserHandler().getSales().containsKey(name)) {
            sender.sendMessage(CC.translate("&cThat sale doesn't exist!"));
            return;
        }

        ShopSale sale = Flash.getInstance().getUserHandler().getSales().get(name);

        if (sale.getPackages() == null) sale.setPackages(new ArrayList<>());

        // Like the package remove, this drops the first matching entry of the shared list, which
        // may have been added through either subcommand.
        sale.getPackages().remove(category.toLowerCase());

        sender.sendMessage(CC.translate("&cYou have remove the " + category + " category from the sale."));
        Flash.getInstance().getUserHandler().saveShopSale(sale);
        new ShopSaleUpdatePacket(sale, ShopSaleUpdatePacket.UpdateType.UPDATE).send(Flash.getInstance().getRedisHandler().getPidginHandler());
    }

    @Subcommand("transactions")
    @CommandPermission("op")
    public void transactions(CommandSender sender, @Name("target") @Optional UUID target, @Name("params {server:<server>|package:<name>|target:<target>}") @Optional String param) {

        // Results come from a filter first; if that leaves the list empty, a fallback below fills
        // it.
        List<Transaction> transactions = new ArrayList<>();

        if (param != null) {

            // The -1 limit keeps trailing empty parts, so "server:" gives args[1] = "" and
            // "server:hub:2" gives args[1] = "hub". A parameter without a colon matches none of
            // the prefixes below, so args[1] is never read for it.
            String[] args = param.split(":", -1);

            // Filters apply only when a target is given; a parameter without a target is ignored,
            // and the command falls back to all stored transactions.
            if (target != null) {
                if (param.startsWith("server:")) {
                    for (Transaction transaction : Flash.getInstance().getUserHandler().tryUser(target, true).getTransactions()) {
                        String value = args[1];
                        if (!transaction.getServer().equalsIgnoreCase(value)) continue;

                        transactions.add(transaction);
                    }
                } else if (param.startsWith("package:")) {
                    for (Transaction transaction : Flash.getInstance().getUserHandler().tryUser(target, true).getTransactions()) {
                        String value = args[1];
                        // The display name is compared after CC.stripColor removes its colour
                        // formatting, ignoring case.
                        if (!CC.stripColor(transaction.getDisplayName()).equalsIgnoreCase(value)) continue;

                        transactions.add(transaction);
                    }
                } else if (param.startsWith("target:")) {
                    String value = args[1];
                    // The name is turned into a UUID through the user cache; a failed lookup stops
                    // the command with a message instead of returning no results.
                    UUID uuid = Flash.getInstance().getCacheHandler().getUserCache().getUUID(value);

                    if (uuid == null) {
                        sender.sendMessage(CC.translate("&cThat target name could not be queried."));
                        return;
                    }

                    for (Transaction transaction : Flash.getInstance().getUserHandler().tryUser(target, true).getTransactions()) {
                        // The UUIDs are compared through their string forms.
                        if (!transaction.getTarget().toString().equals(uuid.toString())) continue;

                        transactions.add(transaction);
                    }
                }
            }
        }

        // An empty list covers both no filter and a filter that matched nothing; in the second
        // case the target's full transaction list is shown instead.
        if (transactions.isEmpty()) {
            if (target == null) {
                // With no target, every stored transaction is fetched on an async task by blocking
                // on the returned future there, and the menu is then opened through Tasks.run.
                // Non-player senders get nothing printed on this path.
                Tasks.runAsync(() -> {
                    try {
                        transactions.addAll(Flash.getInstance().getUserHandler().retrieveAllTransactions().get());
                    } catch (InterruptedException | ExecutionException e) {
                        // A failed or interrupted fetch is rethrown unchecked inside the async
                        // task, so no menu opens and the sender gets no message.
                        throw new RuntimeException(e);
                    }

                    Tasks.run(() -> {
                        if (sender instanceof Player) {
                            new TransactionsMenu(transactions).openMenu((Player) sender);
                        }
                    });
                });
                // Returning here keeps the code below from running before the async fetch has
                // filled the list.
                return;
            } else {
                transactions.addAll(Flash.getInstance().getUserHandler().tryUser(target, true).getTransactions());
            }
        }

        if (sender instanceof Player) {
            new TransactionsMenu(transactions).openMenu((Player) sender);
        } else {
            for (Transaction transaction : transactions) {
                // Console output prints five lines per transaction: the id, coins before and
                // after, the item with its cost, the purchase date and the server.
                sender.sendMessage(CC.translate("&a" + transaction.getId() + ") "));
                sender.sendMessage(CC.translate("&a- Amount: " + transaction.getPreviousCoins() + " -> " + transaction.getAfterCoins()));
                sender.sendMessage(CC.translate("&a- Item: " + transaction.getDisplayName() + " &7(" + transaction.getCost() + ")"));
                sender.sendMessage(CC.translate("&a- Purchased At: " + transaction.getPurchasedAtDate()));
                sender.sendMessage(CC.translate("&a- Server: " + transaction.getServer()));
            }
        }

    }


    @Subcommand("coingrants")
    @CommandPermission("op")
    public void coingrants(CommandSender sender, @Name("target") @Optional UUID target, @Name("params {sender:<name|all|console>|type:<SET,REMOVE,ADD>}") @Optional String param) {
        // Grants are gathered by the same filter-then-fallback order as transactions.
        List<CoinGrant> coinGrants = new ArrayList<>();

        if (param != null) {

            String[] args = param.split(":", -1);

            if (target != null) {
                // A value of sender:all adds every grant, sender:console adds only grants with no
                // sender, and any other value is looked up as a player name.
                if (param.startsWith("sender:")) {
                    String value = args[1];
                    for (CoinGrant grant : Flash.getInstance().getUserHandler().tryUser(target, true).getCoinGrants()) {
                        if (value.equalsIgnoreCase("all")) {
                            coinGrants.add(grant);
                            continue;
                        }
                        if (value.equalsIgnoreCase("console")) {
                            if (grant.getSender() == null) coinGrants.add(grant);
                            continue;
                        }
                        // The name lookup runs once per grant inside the loop. When it fails, the
                        // command stops at the first grant with a message, and a target with no
                        // grants never reaches the lookup.
                        UUID uuid = Flash.getInstance().getCacheHandler().getUserCache().getUUID(value);

                        if (uuid == null) {
                            sender.sendMessage(CC.translate("&cThat player name could not be queried."));
                            return;
                        }

                        // Console grants have a null sender and are skipped for named lookups; the
                        // UUID check compares string forms.
                        if (grant.getSender() == null || !grant.getSender().toString().equals(uuid.toString())) continue;

                        coinGrants.add(grant);
                    }
                } else if (param.startsWith("type:")) {
                    String value = args[1];
                    for (CoinGrant grant : Flash.getInstance().getUserHandler().tryUser(target, true).getCoinGrants()) {
                        // Type matching ignores case, so type:add selects ADD grants.
                        if (!grant.getTransactionType().name().equalsIgnoreCase(value.toUpperCase())) continue;

                        coinGrants.add(grant);
                    }
                }
            }
        }

        // Unlike transactions, there is no all-users fallback here. Without a target the command
        // asks for a player; with one it shows every grant of that target when no filter was given
        // or the filter matched nothing.
        if (coinGrants.isEmpty()) {
            if (target == null) {
                sender.sendMessage(CC.translate("&cYou need to provide a player."));
                return;
            }

            coinGrants.addAll(Flash.getInstance().getUserHandler().tryUser(target, true).getCoinGrants());
        }

        if (sender instanceof Player) {
            new CoinGrantsMenu(coinGrants).openMenu((Player) sender);
        } else {
            for (CoinGrant grant : coinGrants) {
                // Each grant prints as a block framed by CC.MENU_BAR lines; a null sender is shown
                // as Console, and any other sender is formatted by UserUtils.formattedName.
                Arrays.asList(
                        CC.MENU_BAR,
                        "&eSender&7: &f" + (grant.getSender() == null ? "&4Console" : UserUtils.formattedName(grant.getSender())),
                        "&eTotal Transaction&7: &f" + grant.getTransacted(),
                        "&eTransaction&7: &f" + grant.getBeforeCoins() + " -> " + grant.getNewCoins(),
                        "&eSent At&7: &f" + grant.getSentAtDate(),
                        CC.MENU_BAR
                ).forEach(s -> sender.sendMessage(CC.translate(s)));
            }
        }
    }


}

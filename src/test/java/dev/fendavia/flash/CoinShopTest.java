/*
 * Integration tests of the coin shop, run against the host from HostFixture. Setup creates VIP and
 * MVP ranks, writes two shop item files and reloads the shop. Each test joins a player whose coins
 * are set by a "Store" SET packet and drives the menus with host lines ("as", "click", "chat"). It
 * then asserts on the text the host returns, the live User and the stored Mongo document. Ranks,
 * items and sales are shared by all tests in the class, and each test uses its own player names.
 */
package dev.fendavia.flash;

import static dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket.TransactionType.ADD;
import static dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket.TransactionType.REMOVE;
import static dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket.TransactionType.SET;
import static org.junit.jupiter.api.Assertions.*;

import dev.fendavia.flash.command.user.UserCommand;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.handler.UserHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.user.model.ShopSale;
import dev.fendavia.flash.user.model.Transaction;
import dev.fendavia.flash.user.packet.coins.CoinsUpdatePacket;
import dev.fendavia.flash.user.packet.coins.ShopSaleUpdatePacket;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoinShopTest extends HostFixture {

    /**
     * Fetched after the reload in setup and shared by every test.
     */
    static UserHandler users;

    @BeforeAll
    static void up() throws Exception {
        // start() runs before anything reads Flash.getInstance().
        start();
        RankHandler ranks = Flash.getInstance().getRankHandler();
        // weight += 10 gives VIP 10 and MVP 20.
        int weight = 0;
        for (String name : List.of("VIP", "MVP")) {
            Rank rank = ranks.createRank(name);
            rank.setWeight(weight += 10);
            ranks.saveRank(rank);
        }
        // Two more items in the "ranks" category: "pardon" at slot 13 and "up" at slot 14. Their
        // action strings are passed as written.
        item("pardon", 13, "UNBAN;", "UN_MUTE;");
        item("up", 14, "RANK_UP;VIP:MVP:perm:Upgrade:GLOBAL", "BROADCAST;%player% ranked up");
        // Reloads after the files are written so the shop reads them.
        host.line("coinshop reload");
        users = Flash.getInstance().getUserHandler();
    }

    /**
     * Writes one item file named after the item id into the fixture directory's coinshop items
     * folder. Every item gets category "ranks", cost 10 and a PAPER display item.
     */
    static void item(String name, int slot, String... actions) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        yml.set("display-name", name);
        yml.set("category", "ranks");
        yml.set("slot", slot);
        yml.set("cost", 10);
        yml.set("display-item.material", "PAPER");
        yml.set("display-item.name", name);
        yml.set("purchase-actions", List.of(actions));
        yml.save(new File(dir, "plugins/Flash/coinshop/items/" + name + ".yml"));
    }

    // A player whose coins the store set, with the given cart
    static User buyer(String name, int coins, String... cart) {
        UUID id = host.join(name, "127.0.0.1").getUniqueId();
        // SET with no sender and reason "Store" gives the player exactly this many coins. The cart
        // ids are added only after that.
        new CoinsUpdatePacket(SET, coins, id, null, "Store").send(null);
        User user = users.tryUser(id, false);
        user.getCart().addAll(List.of(cart));
        return user;
    }

    static void cart(String name) {
        // Opens the shop and clicks slot 15, which shopShowsCoinsCategoriesAndCart shows holding
        // the CHEST.
        host.line("as " + name + " /coinshop");
        host.line("click " + name + " 15");
    }

    static Document stored(User user) {
        // Looks the user up by UUID string in the user collection and returns the first match, or
        // null when there is none.
        return Flash.getInstance().getMongoHandler().getUserCollection().find(new Document("uuid", user.getUuid().toString())).first();
    }

    @Test
    void storeCoinPacketsChangeCoinsAndRecordGrants() {
        User user = buyer("Cara", 1000);
        // Grants so far: SET to 1000, then ADD 500 sent by the user itself, then REMOVE 300 with
        // no sender.
        new CoinsUpdatePacket(ADD, 500, user.getUuid(), user.getUuid(), "Gift").send(null);
        new CoinsUpdatePacket(REMOVE, 300, user.getUuid(), null, "Refund").send(null);
        host.settle();
        // Index 2 is the REMOVE: 1000 + 500 = 1500 before and 1500 - 300 = 1200 after.
        CoinGrant grant = user.getCoinGrants().get(2);
        assertEquals(List.of(1500, 1200, "Refund", REMOVE), List.of(grant.getBeforeCoins(), grant.getNewCoins(), grant.getReason(), grant.getTransactionType()));
        assertEquals(user.getUuid(), user.getCoinGrants().get(1).getSender());
        assertEquals(1200, stored(user).getInteger("coins"));
        // The coins placeholder prints 1200 with a thousands separator.
        assertTrue(host.line("papi Cara %flash_player_coins%").contains("1,200"));
    }

    @Test
    void shopShowsCoinsCategoriesAndCart() {
        buyer("Dan", 1500);
        String out = host.line("as Dan /coinshop");
        assertTrue(out.contains("\"Coin Shop (1,500 coins)\"") && out.contains("slot 11: DIAMOND x1 \"Ranks\"") && out.contains("slot 15: CHEST"), out);
    }

    @Test
    void categoryAddsToCartUpToLimit() {
        User user = buyer("Eve", 0);
        host.line("as Eve /coinshop");
        // The first click opens the Ranks category. VIP is listed with its description and a cost
        // of 500.
        assertTrue(host.line("click Eve 11").contains("\"VIP Rank\" | The VIP rank, permanent, on every server. | Cost: 500 coins"));
        String out = host.line("click Eve 11");
        // A click inside the category adds VIP to the cart, and the slot briefly shows green wool
        // "ITEM ADDED".
        assertTrue(out.contains("You now have 1x") && out.contains("slot 11: GREEN_WOOL x1 \"ITEM ADDED\""), out);
        // VIP has a limit of 1, so the third click is refused and the cart keeps a single "vip".
        assertTrue(host.line("click Eve 11").contains("The limit of this item is 1."));
        assertEquals(List.of("vip"), user.getCart());
        host.player("Eve").closeInventory();
        host.settle();
        // Closing the category view leaves the player in a view titled Coin Shop.
        assertTrue(host.player("Eve").getOpenInventory().getTitle().contains("Coin Shop"));
    }

    @Test
    void cartAddsRemovesEmptiesAndTotals() {
        User user = buyer("Finn", 0, "vip", "credits");
        host.line("as Finn /coinshop");
        // Total 600 is VIP at 500 plus one jail credits item, so credits cost 100.
        assertTrue(host.line("click Finn 15").contains("Items: | VIP Rank (x1) | 100 Jail Credits (x1) |  | Total: 600 coins"));
        // Right-clicking a cart line adds another of that item: refused for VIP, accepted for
        // credits.
        assertTrue(host.line("click Finn 10 RIGHT").contains("The limit of this item is 1."));
        assertTrue(host.line("click Finn 11 RIGHT").contains("100 Jail Credits (x2)"));
        // A left click on the VIP line removes it, leaving two credits.
        host.line("click Finn 10");
        assertEquals(List.of("credits", "credits"), user.getCart());
        // Slot 4 empties the cart. A second click on an empty cart only reports that it is empty.
        host.line("click Finn 4");
        assertTrue(user.getCart().isEmpty());
        assertTrue(host.line("click Finn 4").contains("Your cart is currently empty."));
    }

    @Test
    void checkOutChecksAllThenRunsChargesAndRecords() {
        User user = buyer("Gus", 550, "vip", "credits");
        cart("Gus");
        // 550 coins against 500 + 100 = 600 is short.
        assertTrue(host.line("click Gus 31").contains("You don't have enough coins."));
        user.setCoins(1000);
        user.getCart().add("pardon");
        host.line("click Gus 31");
        // The pardon item fails because the player has no ban. The asserts below show the failure
        // charges nothing, records no transaction and keeps all three cart items.
        assertTrue(host.line("click Gus 11").contains("You do not have an active ban."));
        assertEquals(List.of(1000, 0, 3), List.of(user.getCoins(), user.getTransactions().size(), user.getCart().size()));
        user.getCart().remove("pardon");
        host.line("click Gus 31");
        // Slot 15 on the checkout prompt leads back to the cart view.
        assertTrue(host.line("click Gus 15").contains("inventory \"Your Cart\""));
        host.line("click Gus 31");
        // The coins drop to 500 after the prompt is open, and confirming still reports the
        // shortfall, so coins are checked again on confirm.
        new CoinsUpdatePacket(REMOVE, 500, user.getUuid(), null, "Refund").send(null);
        assertTrue(host.line("click Gus 11").contains("You don't have enough coins."));
        // 500 + 550 = 1050, which is enough.
        new CoinsUpdatePacket(ADD, 550, user.getUuid(), null, "Store").send(null);
        host.line("click Gus 31");
        String out = host.line("click Gus 11");
        assertTrue(out.contains("Thank you for buying VIP, Gus!") && out.contains("You received 100 jail credits."), out);
        // 1050 - 600 = 450 coins left, 100 jail credits, one transaction per item, and VIP becomes
        // the active rank.
        assertEquals(List.of(450, 100, 2, "VIP"), List.of(user.getCoins(), user.getJailCredits(), user.getTransactions().size(), user.getActiveRank().getName()));
        // After checkout the stored cart is empty as well as the live one.
        assertEquals(List.of(), stored(user).getList("cart", String.class));
        user.setCoins(1000);
        user.getCart().add("vip");
        host.line("click Gus 31");
        // VIP was already bought once, so buying it again is refused.
        assertTrue(host.line("click Gus 11").contains("You have purchased VIP Rank too many times."));
        buyer("Gwen", 1000, "vip", "vip");
        cart("Gwen");
        host.line("click Gwen 31");
        // Two VIPs in one cart are refused in the same way, even for a player who never bought it.
        assertTrue(host.line("click Gwen 11").contains("You have purchased VIP Rank too many times."));
    }

    @Test
    void rankUpUnbanAndUnmuteNeedTheirState() {
        User user = buyer("Hal", 100, "up");
        cart("Hal");
        host.line("click Hal 31");
        // "up" needs VIP first, and Hal has only the default rank.
        assertTrue(host.line("click Hal 11").contains("do not have the needed rank"));
        host.line("click Hal 4");
        // Gives VIP through the rank command's code path, with the duration "perm" and the scope
        // GLOBAL.
        UserCommand.rankAdd(Bukkit.getConsoleSender(), user.getUuid(), Flash.getInstance().getRankHandler().getRank("VIP"), "perm", new String[]{"GLOBAL"}, "");
        // Adds one ban entry and one mute entry so the unban and unmute actions have something to
        // lift.
        for (PunishmentType type : List.of(PunishmentType.BAN, PunishmentType.MUTE))
            user.getPunishments().add(new Punishment(UUID.randomUUID(), type, user.getUuid(), null, 0, -1, "", null, false, null, 0, null));
        user.getCart().addAll(List.of("up", "pardon"));
        host.line("click Hal 31");
        String out = host.line("click Hal 11");
        // The BROADCAST action substitutes %player%. After checkout a "Jail Shop ┃ 100" inventory
        // is open.
        assertTrue(out.contains("Hal ranked up") && out.contains("inventory \"Jail Shop ┃ 100\""), out);
        assertEquals("MVP", user.getActiveRank().getName());
        // The MVP rank and the missing mute show that both items ran.
        assertFalse(user.hasActivePunishment(PunishmentType.MUTE));
    }

    @Test
    void dropClickGiftsTheCart() {
        User ivy = buyer("Ivy", 0);
        // Ivy, the gift target, gets a ban entry and a mute entry so the pardon in the cart can
        // apply to her.
        for (PunishmentType type : List.of(PunishmentType.BAN, PunishmentType.MUTE))
            ivy.getPunishments().add(new Punishment(UUID.randomUUID(), type, ivy.getUuid(), null, 0, -1, "", null, false, null, 0, null));
        User user = buyer("Jay", 700, "vip", "credits", "pardon");
        cart("Jay");
        // A DROP click on the checkout button starts a gift. Confirming asks for the recipient's
        // name in chat.
        host.line("click Jay 31 DROP");
        host.line("click Jay 11");
        // An unknown name ends the attempt, so the gift is started again below.
        assertTrue(host.line("chat Jay Nobody").contains("That player could not be found."));
        host.line("click Jay 31 DROP");
        assertTrue(host.line("click Jay 11").contains("Please type the player's name"));
        // The cart costs 500 + 100 + 10 = 610. Jay's 700 coins become 800 before the name is
        // typed.
        new CoinsUpdatePacket(ADD, 100, user.getUuid(), null, "Store").send(null);
        assertTrue(host.line("chat Jay Ivy").contains("Thank you for buying VIP"));
        // The rank, credits and unmute land on Ivy, not on Jay.
        assertEquals(List.of("VIP", 200, false), List.of(ivy.getActiveRank().getName(), ivy.getJailCredits(), ivy.hasActivePunishment(PunishmentType.MUTE)));
        // 800 - 610 = 190 coins left. Jay keeps the Default rank, and the recorded transaction
        // targets Ivy.
        assertEquals(List.of(190, "Default", ivy.getUuid()), List.of(user.getCoins(), user.getActiveRank().getName(), user.getTransactions().get(0).getTarget()));
    }

    @Test
    void salesDiscountWhileTheyRun() {
        assertTrue(host.line("coinshop sale create spring 1h &aSpring").contains("You have created a new sale!"));
        // A second create with an existing name is refused.
        assertTrue(host.line("coinshop sale create spring 1h x").contains("That sale already exists!"));
        host.line("coinshop sale setdiscount spring PERCENT 20");
        host.line("coinshop sale packageinfo add spring vip");
        User user = buyer("Kim", 1000, "vip");
        host.line("as Kim /coinshop");
        // With 20% off, the card lists both prices: 500 and 400.
        assertTrue(host.line("click Kim 11").contains("Cost: 500 400 coins"));
        host.line("op Kim");
        assertTrue(host.line("as Kim /coinshop sale editor").contains("Discount: PERCENT 20% | Packages: vip"));
        cart("Kim");
        host.line("click Kim 31");
        host.line("click Kim 11");
        // 1000 - 400 = 600, so checkout charges the discounted price.
        assertEquals(600, user.getCoins());
        // Setting the start time to 0 makes the one-hour sale no longer apply, and the full 500
        // shows again.
        users.getSales().get("spring").setStartedAt(0);
        host.line("as Kim /coinshop");
        assertTrue(host.line("click Kim 11").contains("Cost: 500 coins"));
        // A "perm" sale at 50% shows 500 and 250.
        host.line("coinshop sale create ever perm &bEver");
        host.line("coinshop sale setdiscount ever PERCENT 50");
        host.line("coinshop sale packageinfo add ever vip");
        host.line("as Kim /coinshop");
        assertTrue(host.line("click Kim 11").contains("Cost: 500 250 coins"));
        host.line("coinshop sale delete ever");
        // A CREATE packet adds the sale to the local sales map.
        new ShopSaleUpdatePacket(new ShopSale("remote", "Remote", 1, 0), ShopSaleUpdatePacket.UpdateType.CREATE).send(null);
        assertEquals("Remote", users.getSales().get("remote").getDisplayName());
        host.line("coinshop sale delete spring");
        assertFalse(users.getSales().containsKey("spring"));
        // Deleting a sale removes it from the map and from the Mongo sale collection.
        assertNull(Flash.getInstance().getMongoHandler().getSaleCollection().find(new Document("name", "spring")).first());
    }

    @Test
    void transactionsAndCoinGrantsFilter() {
        User user = buyer("Lou", 0);
        // A grant sent by the user itself, next to the "Store" grant from buyer, which has no
        // sender.
        new CoinsUpdatePacket(ADD, 5, user.getUuid(), user.getUuid(), "self").send(null);
        for (String item : List.of("§aCrate", "Bundle"))
            user.getTransactions().add(new Transaction(UUID.randomUUID(), user.getUuid(), user.getUuid(), 9, 4, 5, item, "Hub", 1));
        String out = host.line("coinshop transactions Lou package:crate");
        // "package:crate" matches the colored name "§aCrate". The entry prints without the color
        // code, and Bundle is filtered out.
        assertTrue(out.contains("Item: Crate") && out.contains("Server: Hub") && !out.contains("Bundle"), out);
        out = host.line("coinshop coingrants Lou sender:console");
        // The null-sender store grant prints as Console, and the self-sent grant is excluded.
        assertTrue(out.contains("Sender: Console") && !out.contains("Sender: Lou"), out);
        assertTrue(host.line("coinshop coingrants").contains("You need to provide a player."));
        host.line("op Lou");
        // With no argument, an op player sees their own transactions in an inventory.
        out = host.line("as Lou /coinshop transactions");
        assertTrue(out.contains("inventory \"Transactions\"") && out.contains("Bundle"), out);
    }

    @Test
    void reloadReadsNewItems() throws Exception {
        // Written after setup and then reloaded, so only a reload can pick it up.
        item("gem", 20, "SEND_MESSAGE;hi");
        host.line("coinshop reload");
        buyer("Max", 0);
        host.line("as Max /coinshop");
        // The configured slot 20 appears in the category listing as slot 19.
        assertTrue(host.line("click Max 11").contains("slot 19: PAPER x1 \"gem\""));
    }
}

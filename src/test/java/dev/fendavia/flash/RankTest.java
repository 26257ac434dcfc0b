/*
 * Covers ranks: loading and sorting stored ranks, permissions through grants and inheritance, the
 * rank editor menu, rank commands, remote rank and maintenance packets, and the Vault and
 * placeholder hooks. up() records the ranks a fresh server creates, inserts Admin and VIP straight
 * into MongoDB and restarts, so loaded holds the order after loading from storage. Rank edits go
 * out over Redis on "Flash:Ranks" and are applied on receipt, so sync() runs an edit and waits for
 * that round trip. join() gives a player an optional grant, saves the user and refreshes
 * permissions so commands see the rank at once.
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.mongodb.client.model.Filters;

import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.rank.ConstantRank;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.chat.Chat;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class RankTest extends HostFixture {

    /**
     * fresh holds uuid + name + default flag of each rank before any insert; loaded holds rank
     * names in sorted order after the restart.
     */
    static List<String> fresh = new ArrayList<>(), loaded = new ArrayList<>();

    @BeforeAll
    static void up() throws Exception {
        start("redis-usage", true, "server-name", "Ranks", "network-name", "Ranks");
        handler().getRanks().forEach(r -> fresh.add(r.getUuid() + r.getName() + r.isDefaultRank()));
        rank("Admin", 100, "[\"flash.command.heal\",\"flash.staff\"]");
        rank("VIP", 10, "[]");
        // The two ranks were written around the handler, so only a restart makes it load them.
        restart();
        handler().getSortedRanks().forEach(r -> loaded.add(r.getName()));
    }

    static void rank(String name, int weight, String perms) {
        // Permissions and inheritance are stored as JSON array strings inside the document,
        // matching the stored values the editor test reads back.
        Flash.getInstance().getMongoHandler().getRankCollection().insertOne(Document.parse("{uuid:'" + UUID.randomUUID() + "',name:'" + name
                + "',displayName:'&c" + name + "',color:'RED',weight:" + weight + ",prefix:'&c[" + name + "]',suffix:'&7*',permissions:'"
                + perms + "',inheritance:'[]',defaultRank:false,staff:false}"));
    }

    static RankHandler handler() { return Flash.getInstance().getRankHandler(); }

    static User join(String name, String rank) {
        User u = Flash.getInstance().getUserHandler().tryUser(host.join(name, "127.0.0.1").getUniqueId(), false);
        // The grant uses Long.MAX_VALUE as its length, while the expiry test's 2000 runs out after
        // two seconds.
        if (rank != null) u.getGrants().add(new Grant(UUID.randomUUID(), handler().getRank(rank), null, System.currentTimeMillis(), Long.MAX_VALUE, "t", new ArrayList<>(), false, null, 0, null));
        u.save(false);
        // Refreshing after the save lets the grant take effect without a rejoin.
        Flash.getInstance().getUserHandler().refreshPermissions(u);
        return u;
    }

    // Runs an edit and waits until its RanksUpdatePacket came back over Redis (it replaces every rank's lists).
    static void sync(Runnable edit) throws Exception {
        List<String> before = handler().getRank("Admin").getPermissions();
        edit.run();
        // Comparing by reference, not by equals, detects the update even when Admin's permission
        // contents are unchanged.
        await(() -> handler().getRank("Admin").getPermissions() != before);
    }

    static void sync(String line) throws Exception {
        sync(() -> host.line(line));
    }

    static void lines(String lines) {
        for (String line : lines.split("\n")) host.line(line);
    }

    static Document stored(Rank rank) {
        return Flash.getInstance().getMongoHandler().getRankCollection().find(Filters.eq("uuid", rank.getUuid().toString())).first();
    }

    @Test
    void defaultCreatedAndStoredRanksSorted() {
        // A fresh server holds only Default, flagged as the default rank.
        assertEquals(List.of(handler().getRank("Default").getUuid() + "Defaulttrue"), fresh);
        // Sorted heaviest first: Admin at 100 before VIP at 10, with Default last.
        assertEquals(List.of("Admin", "VIP", "Default"), loaded);
        // With no grant, a player's active rank is the default rank.
        assertSame(handler().getDefaultRank(), join("Ann4", null).getActiveRank());
    }

    @Test
    void permissionsFollowRankAndInheritance() throws Exception {
        Player p = join("Bob4", "VIP").getPlayer();
        Rank vip = handler().getRank("VIP");
        // VIP starts without flash.command.heal; adding and saving it reaches Bob4 once synced.
        assertTrue(host.line("as Bob4 /heal").contains("do not have permission"));
        sync(() -> {
            vip.getPermissions().add("flash.command.heal");
            RankCommand.saveRank(vip);
        });
        assertTrue(host.line("as Bob4 /heal").contains("healed"));
        sync(() -> {
            vip.getPermissions().clear();
            // Inheriting Admin gives Bob4 Admin's flash.command.heal and flash.staff without any
            // of VIP's own.
            vip.getInheritance().add("Admin");
            RankCommand.saveRank(vip);
        });
        assertTrue(p.hasPermission("flash.staff") && host.line("as Bob4 /heal").contains("healed"));
        sync(() -> {
            vip.getInheritance().clear();
            RankCommand.saveRank(vip);
        });
        // Clearing inheritance removes both permissions again.
        assertFalse(p.hasPermission("flash.staff") || host.line("as Bob4 /heal").contains("healed"));
    }

    @Test
    void expiredGrantDropsItsPermissionsWithoutRejoin() throws Exception {
        User u = join("Gil4", null);
        // An Admin grant with 2000 as its length gives heal only for about two seconds.
        u.getGrants().add(new Grant(UUID.randomUUID(), handler().getRank("Admin"), null, System.currentTimeMillis(), 2000, "t", new ArrayList<>(), false, null, 0, null));
        Flash.getInstance().getUserHandler().refreshPermissions(u);
        assertTrue(host.line("as Gil4 /heal").contains("healed"));
        Thread.sleep(2000);
        host.tick(20);
        // After the sleep and 20 ticks the permission is gone while Gil4 stays online, so an
        // expiry check runs without a rejoin.
        assertTrue(host.line("as Gil4 /heal").contains("do not have permission"));
    }

    @Test
    void editorEditsSavesAndSends() throws Exception {
        Player p = join("Cy4", null).getPlayer();
        host.line("op Cy4");
        Rank r = handler().createRank("Ed4");
        // The new rank's editor slot is its index in the sorted list, so open reopens the editor
        // and picks Ed4.
        String open = "as Cy4 /rank editor\nclick Cy4 " + handler().getSortedRanks().indexOf(r);
        host.line("as Cy4 /rank editor");
        assertEquals("§eRank Editor", p.getOpenInventory().getTitle());
        lines(open);
        // These slots must hold items in the rank's editing menu.
        for (int slot : new int[]{17, 20, 23, 26, 35, 39}) assertNotNull(p.getOpenInventory().getItem(slot));
        host.line("click Cy4 17");
        assertEquals("Crafting", p.getOpenInventory().getTitle());
        // Slot 17 closes the menu to wait for chat, and the next line becomes the display name,
        // stored later as &6Shiny.
        sync("chat Cy4 &6Shiny");
        // Slot 39 also waits for chat and "cancel" ends it, after which chat is ordinary again, as
        // "<Cy4> hi" shows.
        lines("click Cy4 39\nchat Cy4 cancel");
        assertTrue(host.line("chat Cy4 hi").contains("<Cy4> hi"));
        lines(open);
        sync("click Cy4 35");
        // Slot 35 turns default on in memory and MongoDB; the next click turns it off, matching
        // the stored false.
        assertTrue(r.isDefaultRank() && stored(r).getBoolean("defaultRank") && host.line("chat Cy4 yo").contains("<Cy4> yo"));
        sync("click Cy4 35");
        lines("click Cy4 20\nclick Cy4 0");
        // Slots 20 then 0 start adding a permission, and the chat line a.b becomes the only one.
        sync("chat Cy4 a.b");
        assertEquals(List.of("a.b"), r.getPermissions());
        // This synced click leaves the permission list empty again, as the stored [] shows.
        sync("click Cy4 1");
        lines(open + "\nclick Cy4 26");
        // Slot 26 then 0 adds Admin to the inheritance list.
        sync("click Cy4 0");
        Document d = stored(r);
        assertEquals("&6Shiny||false|[]|[\"Admin\"]", d.get("displayName") + "|" + d.get("prefix") + "|" + d.get("defaultRank") + "|" + d.get("permissions") + "|" + d.get("inheritance"));
        lines(open);
        sync("click Cy4 23");
        // Slot 23 deletes the rank from memory and MongoDB and returns to the editor list.
        assertNull(handler().getRank("Ed4"));
        assertNull(stored(r));
        assertEquals("§eRank Editor", p.getOpenInventory().getTitle());
    }

    @Test
    void commandsEditAndDeleteFallsBackToDefault() throws Exception {
        Rank r = handler().createRank("Cmd4");
        User u = join("Dan4", "Cmd4");
        // Cmd4 is Dan4's only grant, so it is his active rank.
        assertSame(r, u.getActiveRank());
        sync(() -> assertTrue(host.line("rank setdisplayname Cmd4 &bCommand").contains("Set the display name of Cmd4")));
        sync("rank setprefix Cmd4 &b[C]");
        sync(() -> assertTrue(host.line("rank toggledefault Cmd4").contains("Cmd4 is now the default rank.")));
        // Toggling default on Cmd4 clears the flag from Default, so one rank holds it at a time.
        assertTrue(r.isDefaultRank() && !handler().getRank("Default").isDefaultRank());
        sync("rank toggledefault Cmd4");
        Document d = stored(r);
        assertEquals("&bCommand|&b[C]|false", d.get("displayName") + "|" + d.get("prefix") + "|" + d.get("defaultRank"));
        assertTrue(host.line("rank delete Nope").contains("No rank with the name Nope"));
        sync("rank delete Cmd4");
        assertNull(stored(r));
        // Deleting the granted rank leaves Dan4 on the default rank.
        assertSame(handler().getDefaultRank(), u.getActiveRank());
    }

    @Test
    void remoteRanksUpdateChangesRanksInPlace() throws Exception {
        Rank vip = handler().getRank("VIP");
        JsonArray ranks = new JsonArray();
        handler().getRanks().forEach(r -> ranks.add(new ConstantRank(r).serialize()));
        ranks.add(new ConstantRank(new Rank(UUID.randomUUID(), "Remote4")).serialize());
        // The packet carries every current rank plus a new Remote4, and the test relies on index 1
        // being VIP in getRanks order.
        ranks.get(1).getAsJsonObject().addProperty("prefix", "&d[V]");
        try (Jedis j = new Jedis("localhost", 6379)) {
            j.publish("Flash:Ranks", "{\"id\":3100,\"data\":{\"ranks\":" + ranks + "}}");
        }
        // The &d code arrives translated to §d.
        await(() -> handler().getRank("Remote4") != null && vip.getPrefix().equals("§d[V]"));
        // The same VIP object is updated, not replaced, so references held elsewhere stay current.
        assertSame(vip, handler().getRank("VIP"));
    }

    @Test
    void maintenanceKicksBelowRankAndFollowsNetwork() throws Exception {
        join("Hi4", "VIP");
        // Hi4 is saved holding VIP and left offline for the maintenance check.
        host.quit("Hi4");
        assertTrue(host.line("flash setmaintenancerank VIP").contains("Rank: VIP"));
        assertTrue(host.line("flash togglemaintenance").contains("status is now true"));
        // Lo4 holds only the default rank and is kicked; Hi4 holding VIP gets in.
        assertTrue(host.join("Lo4", "127.0.0.1").getKickMessage().contains("You need §cVIP§c or higher"));
        assertNull(host.join("Hi4", "127.0.0.1").getKickMessage());
        try (Jedis j = new Jedis("localhost", 6379)) {
            j.publish("Flash:Ranks", "{\"id\":1700,\"data\":{\"rank\":\"Admin\"}}");
            j.publish("Flash:Ranks", "{\"id\":1800,\"data\":{\"status\":false}}");
        }
        // Two network packets set Admin as the maintenance rank and turn maintenance off, both
        // seen in FlashLanguage.
        await(() -> !FlashLanguage.MAINTENANCE.getBoolean() && FlashLanguage.MAINTENANCE_RANK.getString().equals("Admin"));
    }

    @Test
    void vaultAndPlaceholders() {
        User u = join("Eli4", "Admin");
        u.setCoins(1234567);
        u.setJailCredits(2500);
        assertEquals("[VAULT] prefix=&c[Admin] suffix=&7* group=Admin flash.staff=true", host.line("vault Eli4 flash.staff").trim());
        assertTrue(host.line("vault Eli4 flash.nope").contains("flash.nope=false"));
        Chat chat = Bukkit.getServicesManager().load(Chat.class);
        Rank vip = handler().getRank("VIP");
        // The Chat service reads group prefix, suffix and weight from the named rank.
        assertEquals(List.of(vip.getPrefix(), vip.getSuffix(), vip.getWeight()), List.of(chat.getGroupPrefix("world", "VIP"), chat.getGroupSuffix("world", "VIP"), chat.getGroupInfoInteger("world", "VIP", "weight", 0)));
        String all = "%flash_player_rank_name%|%flash_player_rank_display%|%flash_player_rank_colored%|%flash_player_rank_weight%|"
                + "%flash_player_rank_prefix%|%flash_player_rank_suffix%|%flash_player_colored_name%|%flash_player_display_name%|"
                + "%flash_player_display_name_no_prefix%|%flash_player_coins%|%flash_player_credits%|%flash_punishment_type%|%flash_x%";
        // Numbers get thousands separators, 1234567 to 1,234,567; without a punishment the
        // punishment placeholder, like the unknown %flash_x%, stays unreplaced.
        assertEquals("[PAPI] Admin|&cAdmin|&c&cAdmin|100|&c[Admin]|&7*|&cEli4|&c[Admin]&cEli4|&cEli4|1,234,567|2,500|%flash_punishment_type%|%flash_x%",
                host.line("papi Eli4 " + all).trim());
        u.getPunishments().add(new Punishment(UUID.randomUUID(), PunishmentType.BAN, u.getUuid(), null, System.currentTimeMillis(), 5_430_000L, "x", null, false, null, 0, null));
        // A 5,430,000 ms ban is 1 h 30 min 30 s, so the time starts "01:30:" while the seconds
        // tick down.
        assertTrue(host.line("papi Eli4 %flash_punishment_type% %flash_punishment_time%").contains("Ban 01:30:"));
    }
}

/*
 * Integration tests for disguise menus, Redis sync and ticket packets, and LuckPerms import. Setup
 * starts the host with Redis and a rank conversion, writes a LuckPerms YAML file and restarts the
 * host. It then subscribes to the "Flash:Sync" channel on a daemon thread. Packets are published
 * with pub, and await polls until the player gets the expected message or the channel records the
 * expected payload. Every player name ends in 9.
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.*;

import com.mongodb.client.model.Filters;

import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.DisguiseSkins;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.SyncCode;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.user.model.Ticket;
import dev.fendavia.flash.user.packet.sync.SyncCodeUpdatePacket;
import dev.fendavia.flash.user.packet.sync.SyncInformationUpdatePacket;
import dev.fendavia.flash.user.packet.sync.SyncResetPacket;
import dev.fendavia.flash.user.packet.ticket.TicketClosePacket;
import dev.fendavia.flash.user.packet.ticket.TicketSendMessagePacket;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

class DisguiseSyncTest extends HostFixture {

    /**
     * Filled by the subscriber thread and read by test threads, so it uses a copy-on-write list.
     */
    static final List<String> seen = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void up() throws Exception {
        // Config keys and values come in pairs. The rank conversion maps 42 to Sync9, which
        // syncPackets checks as Sync9 → 42.
        start("redis-usage", true, "server-name", "Sync", "network-name", "Sync", "rank-conversion.42", "Sync9");
        File lp = new File(dir, "plugins/LuckPerms/luckperms.yml");
        lp.getParentFile().mkdirs();
        // Two groups, vip9 with every field set and old9 with only a weight, plus user Lu9 in both
        // groups.
        Files.writeString(lp.toPath(), "groups:\n  vip9: {weight: 9, display-name: V9, prefix: '[V] ', suffix: '*',"
                + " permissions: [a.b, -c.d], parents: [default]}\n  old9: {weight: 3}\nusers:\n  "
                + UUID.nameUUIDFromBytes("OfflinePlayer:Lu9".getBytes()) + ": {name: Lu9, groups: [vip9, old9]}\n");
        // Restarts the host after the LuckPerms file is written.
        restart();
        // Jedis subscribe blocks its thread, so it runs on a daemon thread that never keeps the
        // JVM alive.
        Thread t = new Thread(() -> new Jedis("localhost", 6379).subscribe(new JedisPubSub() {
            public void onMessage(String c, String m) { seen.add(m); }
        }, "Flash:Sync"));
        t.setDaemon(true);
        t.start();
        // Gives the subscription time to register before any test publishes.
        Thread.sleep(300);
    }

    @Test
    void disguiseAndUndisguise() {
        Player p = host.join("Ann9", "127.0.0.1");
        host.line("op Ann9");
        assertTrue(host.line("as Ann9 /undisguise").contains("You are not disguised."));
        String ranks = host.line("as Ann9 /disguise Bob9");
        // One _WOOL item per rank, counted as the split pieces minus one.
        assertEquals(Flash.getInstance().getRankHandler().getRanks().size(), ranks.split("_WOOL").length - 1, ranks);
        // Clicking slot 0 lists one PLAYER_HEAD per DisguiseSkins value.
        assertEquals(DisguiseSkins.values().length, host.line("click Ann9 0").split("PLAYER_HEAD").length - 1);
        // Clicking slot 1 in the skin list completes the disguise as Bob9.
        assertTrue(host.line("click Ann9 1").contains("Successfully disguised"));
        assertEquals("Bob9", user(p).getDisguise().getDisguise().getName());
        assertTrue(host.line("as Ann9 /undisguise").contains("You are no longer disguised."));
    }

    @Test
    void syncPackets() throws Exception {
        Player p = host.join("Syn9", "127.0.0.1");
        User u = user(p);
        Grant g = new Grant();
        g.setRank(Flash.getInstance().getRankHandler().createRank("Sync9"));
        g.setId(UUID.randomUUID());
        // Long.MAX_VALUE keeps the Sync9 grant active for the whole test.
        g.setDuration(Long.MAX_VALUE);
        u.getGrants().add(g);
        SyncInformation info = new SyncInformation(p.getUniqueId(), "77", null);
        pub(new SyncInformationUpdatePacket(info, false, List.of("r9")));
        // The published message carries Sync9 mapped to 42, escaped as JSON inside a JSON string.
        await(() -> got(p, "now synced") && seen.stream().anyMatch(m -> m.contains("\"discord\":true") && m.contains("Sync9\\\":42")));
        // The in-game ranks stored on the user hold the same conversion.
        assertEquals(Map.of("Sync9", 42L), u.getSyncInformation().getInGameRanks());
        // Polls Mongo until the saved syncInformation contains the id 77.
        await(() -> String.valueOf(Flash.getInstance().getMongoHandler().getUserCollection()
                .find(Filters.eq("uuid", u.getUuid().toString())).first().get("syncInformation")).contains("77"));
        pub(new SyncCodeUpdatePacket(new SyncCode(p.getUniqueId(), "Syn9", 4321, 0), false));
        await(() -> got(p, "4321"));
        // Reset clears the user's sync information and publishes a message starting with id 3000.
        pub(new SyncResetPacket(info, false, List.of()));
        await(() -> got(p, "un-synced") && seen.stream().anyMatch(m -> m.startsWith("{\"id\":3000") && m.contains("\"discord\":true")));
        assertNull(u.getSyncInformation());
    }

    @Test
    void ticketMessagesAndClose() throws Exception {
        Player p = host.join("Tik9", "127.0.0.1");
        host.line("op Tik9");
        assertTrue(host.line("as Tik9 /ticket").contains("inventory \"Ticket Messages\""));
        // Two messages, the second with the later time.
        Ticket t = new Ticket(UUID.randomUUID(), p.getUniqueId(), List.of(new Ticket.TicketMessage("Old9", "first", 1000),
                new Ticket.TicketMessage("New9", "second", 2000)));
        SyncInformation info = new SyncInformation(p.getUniqueId(), "9", null);
        pub(new TicketSendMessagePacket(t, t.getHistory().get(1), info, false));
        await(() -> got(p, "new message in your ticket"));
        String menu = host.line("as Tik9 /ticket");
        // The menu lists the newer message "second" before "first".
        assertTrue(menu.indexOf("second") > 0 && menu.indexOf("second") < menu.indexOf("first"), menu);
        // A close packet with a null ticket still empties the player's ticket history.
        pub(new TicketClosePacket(null, info, false));
        await(() -> got(p, "ticket has been closed") && user(p).getTicket().getHistory().isEmpty());
    }

    @Test
    void luckPermsTransport() {
        // The first run creates vip9 and the second updates it.
        assertTrue(host.line("lpranks").contains("Created rank vip9"));
        Rank vip = Flash.getInstance().getRankHandler().getRank("vip9");
        // Display name, weight, prefix, suffix, permissions (including the negated one) and
        // parents all carry over.
        assertEquals(List.of("V9", 9, "[V] ", "*", List.of("a.b", "-c.d"), List.of("default")), List.of(vip.getDisplayName(),
                vip.getWeight(), vip.getPrefix(), vip.getSuffix(), vip.getPermissions(), vip.getInheritance()));
        assertTrue(host.line("lpranks").contains("Updated rank vip9"));
        // The first import adds Lu9's two groups as grants. The second adds none, so an existing
        // grant is not added again.
        assertTrue(host.line("lpusers").contains("Batch 1/1 done (2 grants added"));
        assertTrue(host.line("lpusers").contains("(0 grants added"));
        User u = Flash.getInstance().getUserHandler().getUser(UUID.nameUUIDFromBytes("OfflinePlayer:Lu9".getBytes()), true);
        // Compared as sets, so grant order does not matter.
        assertEquals(Set.of(vip, Flash.getInstance().getRankHandler().getRank("old9")),
                new HashSet<>(u.getGrants().stream().map(Grant::getRank).toList()));
    }
}

/*
 * Tests the network features that need Redis: the server registry and /glist, server packets,
 * notifications, reports, tips and spoof players. up() first starts without redis-usage to capture
 * console output, stops, then starts with Redis and waits for a subscriber on "Flash:Lobby" before
 * adding a Survival entry to the "Servers" hash. redis() borrows a pooled connection for each
 * call, and pidgin() sends packets through Flash's own handler, so they come back to this server
 * like any network message. Several tests send a packet, then await an echoed command, relying on
 * packets being handled in the order sent.
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.*;

import dev.fendavia.flash.handler.ServerHandler;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.model.impl.report.MongoReport;
import dev.fendavia.flash.server.packet.NotificationsUpdatePacket;
import dev.fendavia.flash.server.packet.ServerCommandPacket;
import dev.fendavia.flash.server.packet.ServerStopPacket;
import dev.fendavia.flash.server.packet.ServerUpdatePacket;
import dev.fendavia.libs.pidgin.PidginHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;

class ServerTest extends HostFixture {

    static String off;

    @BeforeAll
    static void up() throws Exception {
        // The console of the run without Redis is kept for the registry test.
        off = start("server-name", "Lobby", "network-name", "Lobby").getConsoleMessages().toString();
        host.shutdown();
        // MongoDB is stopped too, since start() creates a new one.
        mongo.shutdownNow();
        start("server-name", "Lobby", "network-name", "Lobby", "redis-usage", true);
        subscribed();
        // Survival is listed with online 2, two actual players and one spoof player, SpA.
        redis(j -> j.hset("Servers", "Survival", "{\"name\":\"Survival\",\"online\":2,\"actualPlayers\":[\"Zed\",\"Ann\"],"
                + "\"spoofPlayers\":[{\"uuid\":\"" + id("SpA") + "\",\"name\":\"SpA\",\"server\":\"Survival\"}]}"));
    }

    @AfterAll
    static void down() {
        // Both entries are removed so later runs against the same Redis do not see them.
        redis(j -> j.hdel("Servers", "Lobby", "Survival"));
    }

    static void subscribed() throws Exception {
        // A count above zero means Flash has subscribed, so packets published after this are
        // received.
        await(() -> redis(j -> j.pubsubNumSub("Flash:Lobby").get("Flash:Lobby")) > 0);
    }

    static <T> T redis(Function<Jedis, T> f) {
        // try-with-resources returns the connection to the pool once f has run.
        try (Jedis j = Flash.getInstance().getRedisHandler().getJedisPool().getResource()) {
            return f.apply(j);
        }
    }

    static PidginHandler pidgin() {
        return Flash.getInstance().getRedisHandler().getPidginHandler();
    }

    @Test
    void registryGlistAndServers() {
        assertTrue(off.contains("Did not load the server handler"), off);
        host.line("join Rae");
        host.line("op Rae");
        host.line("join Rob");
        // Rob leaves so the registry entry lists only Rae as an actual player.
        host.line("quit Rob");
        String entry = redis(j -> j.hget("Servers", "Lobby"));
        assertTrue(entry.contains("\"maxPlayers\":100") && entry.contains("\"actualPlayers\":[\"Rae\"]"), entry);
        String glist = host.line("as Rae /glist");
        // Survival shows 3, its two actual players plus SpA, sorted by name.
        assertTrue(glist.contains("[Lobby] (1): Rae\n") && glist.contains("[Survival] (3): Ann, SpA, Zed") && glist.contains("[Total]"), glist);
        String menu = host.line("as Rae /servers");
        assertTrue(menu.contains("\"Lobby\" | Online: 1/100") && menu.contains("\"Survival\""), menu);
        host.line("quit Rae");
    }

    @Test
    void packetsActOnlyOnTheNamedServer() throws Exception {
        List<String> console = host.getConsoleMessages();
        new ServerUpdatePacket("Survival", "is now online").send(pidgin());
        new ServerCommandPacket("Survival", "flash wellington?").send(pidgin());
        new ServerStopPacket("Survival").send(pidgin());
        new ServerCommandPacket("Lobby", "flash wellington?").send(pidgin());
        // Only the Lobby command prints 1.49; the Survival command and stop are ignored here.
        await(() -> console.contains("1.49"));
        // 45 ticks give a stop that acted here time to take effect before the running check.
        host.tick(45);
        assertEquals(1, Collections.frequency(console, "1.49"));
        // Update packets are shown on every server as a monitor line; color codes are stripped
        // before matching.
        assertTrue(console.toString().replaceAll("§.", "").contains("[Server Monitor] Survival is now online"));
        assertTrue(host.isRunning());
        new ServerStopPacket("Lobby").send(pidgin());
        new ServerCommandPacket("Lobby", "flash wellington?").send(pidgin());
        await(() -> Collections.frequency(console, "1.49") == 2);
        host.tick(35);
        // A stop for Lobby is not immediate: the command sent after it still runs, and the host is
        // still up after 35 ticks but stopped by 40.
        assertTrue(host.isRunning());
        host.tick(5);
        assertFalse(host.isRunning());
        restart();
        // A new host must subscribe again before later tests send packets.
        subscribed();
    }

    @Test
    void notificationsFromEachStoreShownOnce() throws Exception {
        ServerHandler handler = Flash.getInstance().getServerHandler();
        for (String type : new String[]{"MONGO", "FLATFILE", "REDIS"}) {
            FlashLanguage.CACHE_TYPE.update(type);
            Notification notification = handler.createNotification("News", type);
            notification.save();
            host.line("flash reload");
            // For each cache type the saved notification shows on the first join only, then
            // deletion plus reload drops it.
            assertTrue(host.line("join N" + type).contains("News: " + type), type);
            host.line("quit N" + type);
            assertFalse(host.line("join N" + type).contains("News"), type);
            host.line("quit N" + type);
            notification.delete();
            host.line("flash reload");
            assertFalse(handler.getNotifications().contains(notification), type);
        }
        FlashLanguage.CACHE_TYPE.update("MONGO");
        Notification fresh = handler.createNotification("Fresh", "x");
        new NotificationsUpdatePacket(List.of(fresh)).send(pidgin());
        // The update packet replaces the whole list with just fresh.
        await(() -> handler.getNotifications().equals(List.of(fresh)));
        assertTrue(host.line("join Nia").contains("Fresh: x"));
        host.line("quit Nia");
    }

    @Test
    void reportsListDropAndResolve() throws Exception {
        for (String name : new String[]{"Ray", "Bea", "Cy"}) host.line("join " + name);
        host.line("op Ray");
        host.line("quit Cy");
        ServerHandler handler = Flash.getInstance().getServerHandler();
        // Cy is offline, and her report has no target.
        handler.createReport(id("Bea"), id("Cy"), "hacking").save();
        handler.createReport(id("Cy"), null, "help me").save();
        handler.createReport(id("Bea"), id("Ray"), "spam").save();
        host.line("flash reload");
        String all = host.line("as Ray /reports");
        // The "help me" row shows an empty target field.
        assertTrue(all.contains("hacking | Target: Cy") && all.contains("help me |  |") && all.contains("spam"), all);
        String bea = host.line("as Ray /reports Bea");
        // Filtering by Bea lists only reports she sent.
        assertTrue(bea.contains("hacking") && bea.contains("spam") && !bea.contains("help me"), bea);
        host.line("click Ray 1 DROP");
        // The DROP click on row 1 deletes one of the three, leaving 2 in MongoDB.
        assertEquals(2, Flash.getInstance().getMongoHandler().getReportCollection().countDocuments());
        host.line("click Ray 0");
        host.line("chat Ray handled");
        // Clicking row 0 then chatting answers the report, and the answer reaches Bea as a
        // message.
        await(() -> host.player("Bea").getMessages().toString().contains("Response: §fhandled"));
        // The report list that Bea's server sends back on delivery arrives after her message: wait it out.
        Thread.sleep(500);
        host.line("as Ray /reports");
        host.line("click Ray 0");
        // Answering row 0 again prints output holding a BARRIER item.
        assertTrue(host.line("chat Ray answered").contains("BARRIER"));
        await(() -> Flash.getInstance().getUserHandler().tryUser(id("Cy"), true).getPlayerInfo().isRequestResolved());
        // Cy is offline, so her answer is stored as a resolved request and shown when she joins.
        assertTrue(host.line("join Cy").contains("Response: answered"));
        for (String name : new String[]{"Ray", "Bea", "Cy"}) host.line("quit " + name);
        // A report built from a new random UUID has no sender.
        assertNull(new MongoReport(UUID.randomUUID()).getSender());
    }

    @Test
    void tipsEveryDelayAndReloadKeepsOneTimer() throws Exception {
        host.line("join Tia");
        host.line("flash reload");
        List<String> messages = host.player("Tia").getMessages();
        ToLongFunction<String> tips = s -> messages.stream().filter(m -> m.contains(s)).count();
        host.tick(199);
        // No tip at tick 199, the first at 200, the next after a further 1200.
        assertEquals(0, tips.applyAsLong("TIP"));
        host.tick(1);
        assertEquals(1, tips.applyAsLong("coin shop"));
        host.tick(1200);
        assertEquals(1, tips.applyAsLong("ticket"));
        Path file = new File(dir, "plugins/Flash/tips.yml").toPath();
        Files.writeString(file, "delay-seconds: 60\ntips:\n  edited:\n    - '&6&lTIP &7» &fAn edited tip.'\n");
        host.line("flash reload");
        host.tick(1400);
        // With one edited tip at 60 seconds (1200 ticks), 1400 more ticks add two tips: 2 + 2 = 4,
        // so reload left one timer.
        assertEquals(4, tips.applyAsLong("TIP"));
        assertEquals(2, tips.applyAsLong("edited tip"));
        // Reload keeps the edited file rather than rewriting it.
        assertTrue(Files.readString(file).contains("edited"));
        host.line("quit Tia");
    }

    @Test
    void spoofPlayersFillToMultiplier() throws Exception {
        for (String name : new String[]{"SpA", "SpB", "SpC", "SpD"}) {
            // All four candidates are stored and joined from the IP later made exempt.
            host.line("join " + name + " 127.0.0.9");
            host.line("quit " + name);
        }
        FlashLanguage.EXEMPT_IPS.update(List.of("127.0.0.9"));
        FlashLanguage.EXCLUSION_LIST.update(List.of("SpC"));
        host.line("flash wellington 3");
        // The new multiplier 3.0 is stored in MongoDB.
        assertEquals(3.0, Flash.getInstance().getMongoHandler().getSpoofSettingsCollection().find().first().getDouble("multiplier"));
        // Once this arrives the multiplier packet sent before it has been handled too.
        new ServerCommandPacket("Lobby", "flash wellington?").send(pidgin());
        await(() -> host.getConsoleMessages().contains("3.0"));
        host.line("join Sam");
        // One real player at multiplier 3 gives round(1 * 3) = 3 listed, so two spoof players: SpB
        // and SpD.
        assertEquals(Set.of("SpB", "SpD"), Flash.getInstance().getSpoofHandler().getSpoofPlayers().keySet());
        assertTrue(host.line("list").contains("(3/100)"));
        assertTrue(host.line("glist").contains("[Lobby] (3): Sam, SpB, SpD"));
        assertTrue(redis(j -> j.hget("Servers", "Lobby")).contains("SpD"));
        // Two players ask for more spoof players than the candidates left (SpA is spoofed elsewhere, SpC excluded).
        host.line("join Sid");
        assertTrue(redis(j -> j.hget("Servers", "Lobby")).contains("Sid"));
        host.line("quit Sid");
        host.line("quit Sam");
        // Once the real players leave, no spoof players remain.
        assertTrue(Flash.getInstance().getSpoofHandler().getSpoofPlayers().isEmpty());
        Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().insertOne(new SpoofHandler.SpoofPlayer(id("SpE"), "SpE", "Lobby", null).toDocument());
        host.line("flash wellington 1.49");
        // Setting 1.49 clears stored spoof players, including SpE inserted directly.
        assertEquals(0, Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().countDocuments());
        // The exempt list is reset so later joins from that IP are counted again.
        FlashLanguage.EXEMPT_IPS.update(List.of());
    }
}

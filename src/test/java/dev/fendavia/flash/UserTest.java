/*
 * Tests the user layer on a host with Redis on and both server-name and network-name set to Users.
 * It covers storage over quit and restart, the fixusers, unban, unpunishall, grant and broadcast
 * commands, punishment enforcement on join and chat, and the handling of user and message packets.
 * Setup saves a VIP rank that every grant uses, and subscribes a daemon thread to Flash:Users that
 * fills the shared seen list, so tests can check what this server publishes. Tests publish packets
 * with pub and then await the effect, and each test uses its own player names.
 */
package dev.fendavia.flash;

import static dev.fendavia.flash.user.model.PunishmentType.BAN;
import static dev.fendavia.flash.user.model.PunishmentType.BLACKLIST;
import static dev.fendavia.flash.user.model.PunishmentType.IP_BAN;
import static dev.fendavia.flash.user.model.PunishmentType.MUTE;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import dev.fendavia.flash.cache.packet.CacheDistributePacket;
import dev.fendavia.flash.command.user.UserCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.user.packet.AdminMessagePacket;
import dev.fendavia.flash.user.packet.GlobalMessagePacket;
import dev.fendavia.flash.user.packet.OnlineCheckPacket;
import dev.fendavia.flash.user.packet.PrefixesUpdatePacket;
import dev.fendavia.flash.user.packet.ServerBroadcastPacket;
import dev.fendavia.flash.user.packet.ServerChangePacket;
import dev.fendavia.flash.user.packet.StaffMessagePacket;
import dev.fendavia.flash.user.packet.grant.GrantRemovePacket;
import dev.fendavia.flash.user.packet.note.NoteAddPacket;
import dev.fendavia.flash.user.packet.note.NoteRemovePacket;
import dev.fendavia.flash.user.packet.permission.PermissionAddPacket;
import dev.fendavia.flash.user.packet.permission.PermissionRemovePacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentAddPacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentRemovePacket;
import dev.fendavia.flash.user.packet.punishment.PunishmentSendPacket;
import dev.fendavia.flash.user.packet.sibling.SiblingAddPacket;
import dev.fendavia.flash.user.packet.sibling.SiblingRemovePacket;
import dev.fendavia.libs.lLib;
import dev.fendavia.libs.pidgin.packet.Packet;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

class UserTest extends HostFixture {

    // What this server publishes, as another server of the network sees it.
    static final List<String> seen = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void up() throws Exception {
        // The name Users is relied on later, in broadcast targets and in the online-check reply.
        start("redis-usage", true, "server-name", "Users", "network-name", "Users");
        // A VIP rank of weight 10 holding flash.vip is created and saved once; grant finds it by
        // name, and tests check flash.vip to see a grant applied.
        Rank vip = Flash.getInstance().getRankHandler().createRank("VIP");
        vip.weight = 10;
        vip.permissions.add("flash.vip");
        Flash.getInstance().getRankHandler().saveRank(vip);
        // The latch opens in onSubscribe, so setup returns only once the subscription exists;
        // Redis pub/sub keeps nothing for absent subscribers, so earlier messages would never
        // reach seen.
        CountDownLatch ready = new CountDownLatch(1);
        Thread t = new Thread(() -> {
            // subscribe blocks for the life of the subscription, so this thread holds the pooled
            // connection the whole time.
            try (Jedis j = lLib.getInstance().getBackendJedisPool().getResource()) {
                j.subscribe(new JedisPubSub() {
                    public void onSubscribe(String c, int n) { ready.countDown(); }
                    public void onMessage(String c, String m) { seen.add(m); }
                }, "Flash:Users");
            }
        });
        t.setDaemon(true);
        t.start();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    static Player join(String name) {
        return host.join(name, "10.0.0.5");
    }

    /**
     * Joins and then quits, so later calls find the user while the player is offline.
     */
    static void stored(String name) {
        join(name);
        host.quit(name);
    }

    /**
     * True only when one single message holds every part, so the id and the UUID in
     * seen("\"id\":3290", banId) must appear in the same message.
     */
    static boolean seen(String... parts) {
        return seen.stream().anyMatch(m -> List.of(parts).stream().allMatch(m::contains));
    }

    /**
     * Grants VIP as the console with scope GLOBAL and reason shop; "1h" gives 3_600_000 ms and
     * "perm" Long.MAX_VALUE, as grantsLastTheirDuration checks.
     */
    static void grant(String name, String duration) {
        Rank vip = Flash.getInstance().getRankHandler().getRank("VIP");
        UserCommand.rankAdd(Bukkit.getConsoleSender(), id(name), vip, duration, new String[]{"GLOBAL"}, "shop");
    }

    /**
     * Each call gets a fresh random id, so two calls give two distinct punishments; the text
     * Cheating is what the IP-ban kick is later checked for.
     */
    static Punishment pun(String name, PunishmentType type) {
        return new Punishment(UUID.randomUUID(), type, id(name), null, System.currentTimeMillis(), Long.MAX_VALUE,
                "Cheating", null, false, null, 0, null);
    }

    /**
     * Adds the punishment straight to the user and saves, without any command, and returns it so
     * tests can match its id.
     */
    static Punishment punish(String name, PunishmentType type) {
        Punishment p = pun(name, type);
        User u = user(name);
        u.getPunishments().add(p);
        u.save(false);
        return p;
    }

    @Test
    void userKeptOverQuitAndRestart() throws Exception {
        join("Ann");
        User u = user("Ann");
        assertEquals("10.0.0.5", u.getIp());
        // The name cache is asked with the lower-case name, "ann" for Ann.
        assertEquals(id("Ann"), Flash.getInstance().getCacheHandler().getUserCache().getUUID("ann"));
        grant("Ann", "perm");
        await(() -> u.getActiveRank().getName().equals("VIP"));
        punish("Ann", MUTE);
        u.setCoins(42);
        host.quit("Ann");
        // The restart comes after the quit and back is fetched anew, so coins 42, the VIP rank and
        // the mute must come from what was kept, not from the old u.
        restart();
        User back = user("Ann");
        assertEquals(42, back.getCoins());
        assertEquals("VIP", back.getActiveRank().getName());
        assertTrue(back.hasActivePunishment(MUTE));
    }

    @Test
    void fixUsersDeletesBotsForConsoleOnly() {
        stored("BOT_1");
        stored("STRESS_BOT_2");
        join("Opal");
        host.line("op Opal");
        // Run by an op player, /fixusers deletes nothing and BOT_1 remains; only the console run
        // below deletes.
        assertFalse(host.line("as Opal /fixusers").contains("deleted"));
        assertNotNull(user("BOT_1"));
        String out = host.line("fixusers");
        // The count of 2 matches the two bot users stored above.
        assertTrue(out.contains("with 2 users deleted"), out);
        assertTrue(out.contains("cache size: " + Flash.getInstance().getCacheHandler().getUserCache().allUUIDs().size()), out);
        assertNull(user("BOT_1"));
        assertNull(user("STRESS_BOT_2"));
    }

    @Test
    void grantsLastTheirDuration() throws Exception {
        Player p = join("Gus");
        User u = user("Gus");
        grant("Gus", "1h");
        await(() -> u.getActiveRank().getName().equals("VIP") && p.hasPermission("flash.vip"));
        Grant g = u.getActiveGrant();
        assertEquals(3_600_000L, g.getDuration());
        // Moving addedAt back 3_700_000 ms puts the grant 100_000 ms past its hour, so the active
        // rank reads as the default with nothing saved or sent.
        g.setAddedAt(g.getAddedAt() - 3_700_000L);
        assertTrue(u.getActiveRank().isDefaultRank());
        stored("Hal");
        grant("Hal", "perm");
        // The last console line is the reply to rankAdd, naming the grant Permanent.
        assertTrue(host.getConsoleMessages().get(host.getConsoleMessages().size() - 1).contains("(Permanent"));
        assertEquals(Long.MAX_VALUE, user("Hal").getActiveGrant().getDuration());
    }

    @Test
    void unpunishCommandsAndUnpunishAll() throws Exception {
        stored("Ivy");
        stored("Jon");
        Punishment ban = punish("Ivy", BAN);
        punish("Ivy", MUTE);
        punish("Jon", BLACKLIST);
        punish("Jon", IP_BAN);
        // The first unban removes the ban with reason appeal; the second finds no active ban.
        assertTrue(host.line("unban Ivy appeal").contains("is no longer banned"));
        assertTrue(host.line("unban Ivy again").contains("is not banned"));
        // Index 0 is the ban, since punish added it before the mute.
        assertEquals("appeal", user("Ivy").getPunishments().get(0).getRemovedReason());
        await(() -> seen("\"id\":3290", ban.getId().toString()));
        host.line("flash unpunishall Jon");
        assertTrue(user("Ivy").getPunishments().stream().noneMatch(Punishment::isActive));
        assertTrue(user("Jon").getPunishments().stream().allMatch(Punishment::isActive));
        host.line("flash unpunishall");
        assertTrue(user("Jon").getPunishments().stream().noneMatch(Punishment::isActive));
    }

    @Test
    void punishmentsEnforced() throws Exception {
        stored("Kim");
        punish("Kim", BAN);
        // A ban does not kick: the joining player gets one plugin message, while the IP ban below
        // kicks with the punishment text.
        assertEquals(List.of("BungeeCord Connect Jail"), join("Kim").getPluginMessages());
        stored("Lee");
        punish("Lee", IP_BAN);
        assertTrue(join("Lee").getKickMessage().contains("Cheating"));
        Player mo = join("Mo");
        pub(new PunishmentAddPacket(id("Mo"), pun("Mo", MUTE)));
        // The mute arrives as a packet for the online Mo, who is told of it; his chat line is then
        // not broadcast.
        await(() -> got(mo, "Mute"));
        String out = host.line("chat Mo hi");
        assertFalse(out.contains("<Mo> hi"), out);
        assertTrue(got(mo, "You are muted"));
        pub(new PunishmentAddPacket(id("Mo"), pun("Mo", BLACKLIST)));
        // A blacklist packet for an online player ends in a kick naming Blacklist.
        await(() -> mo.getKickMessage() != null && mo.getKickMessage().contains("Blacklist"));
    }

    @Test
    void userPacketsChangeState() throws Exception {
        Player p = join("Ned");
        User u = user("Ned");
        UUID n = id("Ned"), other = UUID.randomUUID();
        pub(new PermissionAddPacket(n, "flash.fly"));
        pub(new NoteAddPacket(n, "alt"));
        pub(new SiblingAddPacket(n, other));
        pub(new CacheDistributePacket(other, "Zed"));
        await(() -> p.hasPermission("flash.fly") && u.getNotes().contains("alt") && u.getSiblings().contains(other)
                && "Zed".equals(Flash.getInstance().getCacheHandler().getUserCache().getName(other)));
        pub(new PermissionRemovePacket(n, "flash.fly"));
        pub(new NoteRemovePacket(n, "alt"));
        pub(new SiblingRemovePacket(n, other));
        // punish saves the mute first, and the packet then removes that same punishment.
        pub(new PunishmentRemovePacket(n, punish("Ned", MUTE)));
        await(() -> !p.hasPermission("flash.fly") && u.getNotes().isEmpty() && u.getSiblings().isEmpty() && !u.hasActivePunishment(MUTE));
        grant("Ned", "perm");
        await(() -> p.hasPermission("flash.vip"));
        // The in-memory change reaches Ned only after PrefixesUpdatePacket; the rank is shared by
        // the class, so VIP holders in later tests also carry flash.pre.
        Flash.getInstance().getRankHandler().getRank("VIP").permissions.add("flash.pre");
        pub(new PrefixesUpdatePacket());
        await(() -> p.hasPermission("flash.pre"));
        pub(new GrantRemovePacket(n, u.getActiveGrant()));
        await(() -> u.getActiveRank().isDefaultRank() && !p.hasPermission("flash.vip"));
    }

    @Test
    void messagePackets() throws Exception {
        Player oz = join("Oz"), pia = join("Pia");
        User staff = user("Oz");
        // Oz gets staff, admin and staffchat permissions directly, applied by refreshPermissions;
        // Pia stays a plain player.
        staff.getPermissions().addAll(List.of("flash.staff", "flash.admin", "flash.command.staffchat"));
        Flash.getInstance().getUserHandler().refreshPermissions(staff);
        for (Packet packet : new Packet[]{new AdminMessagePacket("A1"), new StaffMessagePacket("S1"),
                new GlobalMessagePacket("G1"), new ServerBroadcastPacket(new String[]{"Other"}, "B0"),
                new ServerBroadcastPacket(new String[]{"Users"}, "B1"), new PunishmentSendPacket("P0", true),
                new PunishmentSendPacket("P1", false), new ServerChangePacket("Zed", "Hub", "Pvp")}) pub(packet);
        // The ServerChangePacket goes out last, so the checks below take its moved-from line as
        // the sign that the earlier packets were handled.
        await(() -> got(oz, "moved from"));
        for (String s : new String[]{"A1", "S1", "G1", "B1", "P0", "P1"}) assertTrue(got(oz, s), s);
        // Oz must see A1, S1, G1, B1, P0 and P1, and Pia only G1, B1 and P1; B0, aimed at server
        // Other, must not reach Oz.
        for (String s : new String[]{"A1", "S1", "P0", "moved from"}) assertFalse(got(pia, s), s);
        assertTrue(got(pia, "G1") && got(pia, "B1") && got(pia, "P1") && !got(oz, "B0"));
        // With staffchat off, S2 must not reach Oz; G2, published after it, is the marker that S2
        // was handled.
        assertTrue(host.line("as Oz /staffchat").contains("now off"));
        pub(new StaffMessagePacket("S2"));
        pub(new GlobalMessagePacket("G2"));
        await(() -> got(oz, "G2"));
        assertFalse(got(oz, "S2"));
        UUID asker = UUID.randomUUID();
        pub(new OnlineCheckPacket(id("Pia"), asker));
        // Asking whether Pia is online makes this server publish a 3130 reply naming server Users
        // and the asker.
        await(() -> seen("\"id\":3130", "\"server\":\"Users\"", asker.toString()));
        // The UUIDs are swapped so Pia is the asker, and server is set to Pvp by hand before the
        // raw JSON goes out under id 3130.
        JsonObject reply = new OnlineCheckPacket(asker, id("Pia")).serialize();
        reply.addProperty("server", "Pvp");
        pub(3130, reply);
        await(() -> got(pia, "is online on"));
    }

    @Test
    void twoServersShareGrantsAndBroadcasts() throws Exception {
        Player q = join("Quin");
        stored("Rex");
        grant("Rex", "perm");
        // Granting the offline Rex publishes a 3220 message holding his UUID.
        await(() -> seen("\"id\":3220", id("Rex").toString()));
        host.line("rawbroadcast Hello all");
        // rawbroadcast both publishes a 3170 message with the text and shows it to the online
        // Quin.
        await(() -> seen("\"id\":3170", "Hello all") && got(q, "Hello all"));
    }
}

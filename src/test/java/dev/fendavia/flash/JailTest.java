/*
 * Exercises jail-server mode: start() turns on jail.server, sets a spawn location and Redis use,
 * and names both server and network "Jail", so tests can publish raw packets on "Flash:Jail".
 * join() connects players from one IP, while coins() and stored() read a user's saved coins and
 * jailCredits straight from MongoDB, telling in-memory values from saved ones. Each test joins its
 * own player names, so users do not carry values between tests. Saves and packet handling happen
 * on later host tasks, so several tests poll with await().
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.*;

import com.mongodb.client.model.Filters;

import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class JailTest extends HostFixture {

    @BeforeAll
    static void up() throws Exception {
        // The spawn x of 3.5 is where joining players are placed, and the mining test stands Cid7
        // on that same spot.
        start("jail.server", true, "jail.spawn-location", "world;3.5;64.0;4.5;0.0;0.0", "redis-usage", true,
                "server-name", "Jail", "network-name", "Jail");
    }

    static Player join(String name) {
        return host.join(name, "127.0.0.1");
    }

    static int coins(UUID id) {
        // A user with no saved document makes first() return null and this call throw, so the user
        // must be saved before it is read.
        return Flash.getInstance().getMongoHandler().getUserCollection().find(Filters.eq("uuid", id.toString())).first().getInteger("coins");
    }

    static int stored(UUID id) {
        return Flash.getInstance().getMongoHandler().getUserCollection().find(Filters.eq("uuid", id.toString())).first().getInteger("jailCredits");
    }

    @Test
    void joinJailsAndQuitSaves() {
        // A LOWEST-priority listener runs early among join listeners, damaging, starving and
        // giving Ann7 stone so the asserts show the jail join undoes all three.
        host.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOWEST)
            public void on(PlayerJoinEvent e) {
                e.getPlayer().setHealth(5);
                e.getPlayer().setFoodLevel(3);
                e.getPlayer().getInventory().addItem(new ItemStack(Material.STONE));
            }
        }, Flash.getInstance());
        Player p = join("Ann7");
        assertTrue(p.getTitles().get(0).contains("YOU HAVE BEEN BANNED"));
        assertNull(p.getInventory().getItem(0));
        assertEquals(20, p.getHealth());
        assertEquals(20, p.getFoodLevel());
        // The joined player is moved to the configured jail spawn.
        assertEquals(FlashLanguage.JAIL_SPAWN_LOCATION.getLocation().getX(), p.getLocation().getX());
        // Credits set only in memory must reach MongoDB on quit, read back as 7.
        user(p).setJailCredits(7);
        host.line("quit Ann7");
        assertEquals(7, stored(p.getUniqueId()));
    }

    @Test
    void commandsHeldButAllowedAndOp() {
        join("Bob7");
        // Non-op Bob7 is blocked from /list but allowed /jail, which opens the shop; after op the
        // block no longer applies.
        assertTrue(host.line("as Bob7 /list").contains("That command is not allowed here."));
        assertTrue(host.line("as Bob7 /jail").contains("Jail Shop"));
        host.line("op Bob7");
        assertFalse(host.line("as Bob7 /list").contains("not allowed"));
    }

    @Test
    void miningGivesCreditsSavedByTask() throws Exception {
        Player p = join("Cid7");
        p.teleport(new Location(p.getWorld(), 3.5, 64, 4.5));
        // Two coal ores one block apart, a third 17 blocks along x, and stone above the spawn are
        // placed for the break checks.
        for (String b : new String[]{"3 64 4 COAL_ORE", "4 64 4 COAL_ORE", "20 64 4 COAL_ORE", "3 65 4 STONE"}) host.line("setblock world " + b);
        // Breaking stone gives no credit and prints nothing.
        assertEquals("", host.line("break Cid7 3 65 4"));
        // The first coal gives one credit; breaking the same block again is refused, and so is the
        // neighboring ore without moving.
        assertTrue(host.line("break Cid7 3 64 4").contains("+1 jail credit! You now have 1!"));
        assertTrue(host.line("break Cid7 3 64 4").contains("break a different block"));
        assertTrue(host.line("break Cid7 4 64 4").contains("move to a different location"));
        p.teleport(new Location(p.getWorld(), 13.5, 64, 4.5));
        // From x 13.5 the ore at x 20 is refused as too far away.
        assertTrue(host.line("break Cid7 20 64 4").contains("too far away"));
        assertEquals(1, user(p).getJailCredits());
        // Only the first break counted, and nothing quits here, so the 1 reaches MongoDB through a
        // periodic save the test polls for.
        await(() -> stored(p.getUniqueId()) == 1);
    }

    @Test
    void shopPurchaseUnbans() {
        Player p = join("Dee7");
        User u = user(p);
        u.getPunishments().add(new Punishment(UUID.randomUUID(), PunishmentType.BAN, p.getUniqueId(), null,
                System.currentTimeMillis(), Long.MAX_VALUE, "x", null, false, null, 0, null));
        u.setJailCredits(99);
        // A BAN punishment and 99 credits are saved, and the shop title shows the balance.
        u.save(false);
        assertTrue(host.line("as Dee7 /jail").contains("Jail Shop ┃ 99"));
        // Slot 13 is the unban purchase: 99 is not enough, and at 150 the purchase leaves 50, so
        // the price is 100.
        assertTrue(host.line("click Dee7 13").contains("do not have enough jail credits"));
        u.setJailCredits(150);
        assertTrue(host.line("click Dee7 13").contains("no longer banned"));
        assertEquals(50, u.getJailCredits());
        assertFalse(u.hasActivePunishment(PunishmentType.BAN));
    }

    @Test
    void creditCommandsApplyOnceAcrossNetwork() throws Exception {
        Player p = join("Eve7");
        UUID id = p.getUniqueId();
        host.line("jail setcredits Eve7 10");
        host.line("jail addcredits Eve7 5");
        host.line("jail takecredits Eve7 3");
        // Set 10, add 5, take 3 gives 12, both in memory and once saved.
        await(() -> user(p).getJailCredits() == 12 && stored(id) == 12);
        host.line("op Eve7");
        // The op player's addcredits prints nothing and never applies, as the later 12 + 5 = 17
        // shows.
        assertEquals("", host.line("as Eve7 /jail addcredits Eve7 50"));
        host.line("quit Eve7");
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            // The packet for offline Eve7 has origin "Other"; half a second and settle later the
            // stored 12 is unchanged, so this server does not apply it.
            jedis.publish("Flash:Jail", "{\"id\":3120,\"data\":{\"type\":\"ADD\",\"amount\":5,\"target\":\"" + id + "\",\"origin\":\"Other\"}}");
        }
        Thread.sleep(500);
        host.settle();
        assertEquals(12, stored(id));
        host.line("jail addcredits Eve7 5");
        // The console command on this server still applies: 12 + 5 = 17.
        await(() -> stored(id) == 17);
    }

    @Test
    void storeCoinsForAPlayerOnlineNowhereAreSavedOnce() throws Exception {
        UUID id = join("Gil7").getUniqueId();
        // Gil7 quits so the store packet targets a player online on no server.
        host.line("quit Gil7");
        String store = "{\"id\":3200,\"data\":{\"type\":\"ADD\",\"amount\":300,\"target\":\"" + id + "\"}}";
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            // This server is the network's first by name, so it saves; then a server named before it does.
            jedis.hkeys("Servers").stream().filter(name -> !name.equals("Jail")).forEach(name -> jedis.hdel("Servers", name));
            jedis.publish("Flash:Jail", store);
            // With only Jail registered, this server stores the 300 coins.
            await(() -> coins(id) == 300);
            jedis.hset("Servers", "Hub", "{\"name\":\"Hub\"}");
            try {
                jedis.publish("Flash:Jail", store);
                // Credits this server owns, read after the coins: once they are stored the coins were handled.
                jedis.publish("Flash:Jail", "{\"id\":3120,\"data\":{\"type\":\"ADD\",\"amount\":5,\"target\":\"" + id + "\",\"origin\":\"Jail\"}}");
                await(() -> stored(id) == 5);
                // Still 300, not 600: once Hub sorts first, this server leaves the second store
                // packet alone.
                assertEquals(300, coins(id));
            } finally {
                // Removing Hub in finally keeps the registry as it was even when an assertion
                // fails.
                jedis.hdel("Servers", "Hub");
            }
        }
    }

    @Test
    void setSpawnMovesNextJoin() {
        Player p = join("Fay7");
        host.line("op Fay7");
        p.teleport(new Location(p.getWorld(), 9.5, 70, 9.5));
        // setspawn saves Fay7's position at y 70 as the jail spawn, so her next join lands there.
        assertTrue(host.line("as Fay7 /jail setspawn").contains("Updated the jail spawn location!"));
        host.line("quit Fay7");
        assertEquals(70, join("Fay7").getLocation().getY());
    }
}

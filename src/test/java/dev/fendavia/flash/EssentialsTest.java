/*
 * Drives the essentials commands end to end: each test issues a host line through as() and asserts
 * on the printed output and on the Bukkit state the command changed. up() runs once for the class.
 * It starts the host, joins Alice as operator and Bob as a plain player, and joins then quits
 * Carol so she is stored while offline. Tests share these players, their inventories, modes and
 * locations, so one test can see state another left behind. spoof() registers Carol as a spoof
 * player for tests that need an offline target reached by name.
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.*;

import dev.fendavia.flash.command.essentials.InvseeCommand.FlashInventory;
import dev.fendavia.flash.command.user.UserCommand;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.model.InventoryEdit;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EssentialsTest extends HostFixture {

    /**
     * Kept across tests; Carol has no field because after quitting she is reached only by name.
     */
    static Player alice, bob;

    @BeforeAll
    static void up() throws Exception {
        // With no settings, start() uses the shipped config with only the MongoDB URI laid over
        // it.
        start();
        alice = host.join("Alice", "127.0.0.5");
        // Operator status lets Alice pass the permission checks that Bob fails in the clear, sudo
        // and staffchat tests.
        alice.setOp(true);
        bob = host.join("Bob", "127.0.0.6");
        // Joining and quitting leaves Carol's UUID in the user cache, which spoof() looks up by
        // name.
        host.join("Carol", "127.0.0.7");
        host.quit("Carol");
    }

    static String as(String name, String command) {
        // The returned text also holds messages sent to players, prefixed with their name in
        // brackets, as the list and staffchat assertions show.
        return host.line("as " + name + " /" + command);
    }

    // Carol (stored, offline) becomes a spoof player.
    static void spoof() {
        UUID id = Flash.getInstance().getCacheHandler().getUserCache().getUUID("Carol");
        // The entry is keyed by name and placed on server "Hub"; a repeat call puts a new entry
        // under the same key, so the map still holds one entry for Carol.
        Flash.getInstance().getSpoofHandler().getSpoofPlayers().put("Carol", new SpoofHandler.SpoofPlayer(id, "Carol", "Hub", null));
    }

    @Test
    void clear() {
        spoof();
        // Boots in an armor slot and stone in hand give clear something to remove in both armor
        // and storage.
        bob.getInventory().setArmorContents(new ItemStack[]{new ItemStack(Material.DIAMOND_BOOTS), null, null, null});
        bob.setItemInHand(new ItemStack(Material.STONE));
        // Bob has no operator status, so the reply carries a permission message.
        assertTrue(as("Bob", "clear").contains("permission"));
        assertTrue(as("Alice", "clear Bob").contains("Successfully cleared inventory."));
        // Null and AIR both count as empty, since either can mark an empty slot.
        for (ItemStack i : bob.getInventory().getContents()) assertTrue(i == null || i.getType() == Material.AIR);
        // Carol is offline, so this checks that clear also reports success for a spoofed target.
        assertTrue(as("Alice", "clear Carol").contains("Successfully cleared inventory."));
    }

    @Test
    void enchant() {
        // enchant acts on the held item, so this relies on the given sword landing in Alice's
        // hand.
        host.line("give Alice DIAMOND_SWORD");
        as("Alice", "enchant sharpness 5");
        assertEquals(5, alice.getItemInHand().getEnchantments().get(Enchantment.SHARPNESS));
        assertTrue(as("Alice", "enchant foo 5").contains("No enchantment with the name foo found."));
        alice.setItemInHand(null);
        // With an empty hand the command must still reply without the generic error text.
        assertFalse(as("Alice", "enchant sharpness 5").contains("error"));
    }

    @Test
    void gameModes() {
        spoof();
        // For Bob both the reply and his real mode are checked after each switch.
        assertTrue(as("Alice", "gmsp Bob").contains("Bob's GameMode: SPECTATOR"));
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertTrue(as("Alice", "gms Bob").contains("Bob's GameMode: SURVIVAL"));
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        // Spoofed Carol has no online Player to read a mode from, so only the reply is checked.
        assertTrue(as("Alice", "gmsp Carol").contains("Carol's GameMode: SPECTATOR"));
        assertTrue(as("Alice", "gms Carol").contains("Carol's GameMode: SURVIVAL"));
    }

    @Test
    void heal() {
        // Both values start low so the result of 20 health and 20 food is visible.
        bob.setHealth(3);
        bob.setFoodLevel(2);
        assertTrue(as("Alice", "heal Bob").contains("Successfully healed."));
        assertEquals(20, bob.getHealth());
        assertEquals(20, bob.getFoodLevel());
    }

    @Test
    void invsee() {
        spoof();
        as("Alice", "invsee Alice");
        // Invsee on oneself opens no menu, so Alice's view stays the default crafting inventory.
        assertEquals("Crafting", alice.getOpenInventory().getTitle());
        // Spoofed Carol and never-stored Dora both end in the generic error message.
        assertTrue(as("Alice", "invsee Carol").contains("There was an error performing this command..."));
        assertTrue(as("Alice", "invsee " + id("Dora")).contains("There was an error performing this command..."));
        bob.setItemInHand(new ItemStack(Material.STONE, 5));
        String out = as("Alice", "invsee Bob");
        // The menu puts the confirm chest at slot 8 and Bob's storage from slot 9, so storage
        // index i shows at menu slot 9 + i.
        assertTrue(out.contains("slot 8: CHEST x1 \"CONFIRM EDIT\"") && out.contains("slot 9: STONE x5"), out);
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
        // Slot 10 is Bob's storage index 1 (10 - 9); clicking the chest at slot 8 writes the
        // edited contents back to Bob.
        host.line("setslot Alice 10 DIAMOND 3");
        host.line("click Alice 8");
        assertEquals(Material.DIAMOND, bob.getInventory().getStorageContents()[1].getType());
        List<InventoryEdit> edits = user(alice).getInventoryEdits();
        // The confirmed edit is appended to Alice as editor, so the last entry's after snapshot
        // holds the diamond at index 1.
        assertEquals(Material.DIAMOND, edits.get(edits.size() - 1).getAfter().contents[1].getType());
    }

    @Test
    void userMenus() {
        FlashInventory before = new FlashInventory(bob);
        bob.setItemInHand(new ItemStack(Material.EGG));
        List<InventoryEdit> edits = user(alice).getInventoryEdits();
        // A hand-built edit by Alice, taken before and after Bob gets an egg, gives the history a
        // known last entry.
        edits.add(new InventoryEdit(before, new FlashInventory(bob), System.currentTimeMillis()));
        assertTrue(as("Alice", "user history Alice").contains("Alice edited Bob's Inventory"));
        // A history entry's menu slot is its list index, so the newest sits at size - 1.
        assertTrue(host.line("click Alice " + (edits.size() - 1)).contains("view the after inventory"));
        host.line("click Alice 7");
        // Twenty ticks run before the view is read, so an open done on a later tick has happened.
        host.tick(20);
        // The egg in Bob's storage index 0 shows at slot 9, the same layout invsee uses.
        assertEquals(Material.EGG, alice.getOpenInventory().getTopInventory().getItem(9).getType());
        String info = as("Alice", "user info Bob");
        // The info reply names the inventory after the player, shows the IP Bob joined with and
        // his mute state.
        assertTrue(info.contains("inventory \"Bob\"") && info.contains("IP: 127.0.0.6") && info.contains("Muted: No"), info);
    }

    @Test
    void list() {
        spoof();
        Rank admin = Flash.getInstance().getRankHandler().createRank("Admin");
        admin.setWeight(100);
        admin.setColor(ChatColor.RED);
        Flash.getInstance().getRankHandler().saveRank(admin);
        // The grant is given from the console with "perm", so Bob is listed under the red Admin
        // rank.
        UserCommand.rankAdd(Bukkit.getConsoleSender(), bob.getUniqueId(), admin, "perm", null, "test");
        // Two players spoofed to round(2 * 1.49) = 3; ranked players first, then spoof players.
        assertTrue(as("Alice", "list").contains("[Alice] Admin, Default\n[Alice] (3/100) Bob, Alice, Carol"));
        List<String> messages = alice.getMessages();
        // The last message to Alice is the player line, where Bob's name carries his rank's red
        // color code.
        assertTrue(messages.get(messages.size() - 1).contains(ChatColor.RED + "Bob"));
    }

    @Test
    void more() {
        host.line("give Alice STONE 3");
        // more fills the hand stack to 64 whatever the starting amount, here 3.
        assertTrue(as("Alice", "more").contains("Successfully set the item amount in your hand to 64."));
        assertEquals(64, alice.getItemInHand().getAmount());
    }

    @Test
    void sudo() {
        String out = as("Alice", "sudo Bob hello there");
        // Text without a slash is chatted as Bob, shown as "Bob> hello there".
        assertTrue(out.contains("Bob> hello there") && out.contains("Successfully made Bob do hello there."), out);
        // With a slash Bob runs the command under his own permissions, so /heal is refused in a
        // message to Bob.
        assertTrue(as("Alice", "sudo Bob /heal").contains("[Bob] I'm sorry, but you do not have permission"));
        out = as("Alice", "sudo * hey");
        // The * target makes every online player chat, here Alice and Bob.
        assertTrue(out.contains("Alice> hey") && out.contains("Bob> hey"), out);
    }

    @Test
    void teleports() {
        // Bob stands at x 100, so the tp can be checked by Alice's x alone.
        bob.teleport(new Location(host.getWorld("world"), 100, 70, 100));
        as("Alice", "tp Bob");
        assertEquals(100, alice.getLocation().getX());
        // tppos centers the target on the block: x 10 becomes 10.5, z -3 becomes -2.5, and y 64
        // stays 64.0.
        as("Alice", "tppos 10 64 -3 Bob");
        // The console is not a player, so a target must be named.
        assertTrue(host.line("tppos 1 2 3").contains("You must specify a target."));
        Location at = bob.getLocation();
        assertEquals(List.of(10.5, 64.0, -2.5), List.of(at.getX(), at.getY(), at.getZ()));
        assertTrue(as("Alice", "world nether").contains("That world does not exist."));
        // The nether world exists only after this call, which is why the earlier world command
        // fails.
        host.world("nether");
        as("Alice", "world nether Bob");
        assertTrue(host.line("world nether").contains("You must specify a target."));
        assertEquals("nether", bob.getWorld().getName());
        // Changing world keeps Bob's x of 10.5 from the earlier tppos.
        assertEquals(10.5, bob.getLocation().getX());
    }

    @Test
    void staffChat() {
        // With no text, staffchat toggles notifications; the second call turns them back on.
        assertTrue(as("Alice", "staffchat").contains("Your staff notifications are now off!"));
        assertFalse(user(alice).getStaffInfo().isStaffNotifications());
        assertTrue(as("Alice", "staffchat").contains("Your staff notifications are now on!"));
        // With text it sends a staff message and leaves the toggle unchanged, still on from the
        // line before.
        assertTrue(as("Alice", "staffchat hello staff").contains("[Alice] [Staff] Alice: hello staff"));
        assertTrue(user(alice).getStaffInfo().isStaffNotifications());
        assertTrue(as("Bob", "staffchat").contains("permission"));
    }

    @Test
    void flashCommand() throws Exception {
        String help = as("Alice", "flash help");
        assertTrue(help.contains("/flash reload  - reloads all flash modules") && help.contains("page #1"), help);
        // dir is the host's folder, so editing this file changes the config the running plugin
        // reloads.
        File file = new File(dir, "plugins/Flash/config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set("timezone", "Europe/Paris");
        yml.save(file);
        assertTrue(host.line("flash reload").contains("Successfully reloaded"));
        // Reload re-reads the file, so the new timezone reaches FlashLanguage.TIMEZONE.
        assertEquals("Europe/Paris", FlashLanguage.TIMEZONE.getString());
    }
}

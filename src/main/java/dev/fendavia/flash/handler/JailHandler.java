/*
 * Runs the jail server and its bail shop. As a listener, every handler is gated on the JAIL_SERVER
 * flag. Joining players are wiped, healed, tagged with the jail metadata key and teleported to the
 * jail spawn. Tagged non-op players may only run allowed commands, and each valid break of the
 * configured material earns one jail credit. As a menu, it shows a 27-slot shop whose single
 * button spends JAIL_UNBAN_COST credits and issues an unban from the console. The metadata tag set
 * in initiateJail is the shared state that isInJail and getPlayers read.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.command.user.punishment.resolve.UnBanCommand;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.thread.JailUpdateTask;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.BungeeUtils;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

@Getter
public class JailHandler extends Menu implements Listener, lModule {

    /**
     * Metadata key that marks jailed players; it is set by the no-argument constructor.
     */
    private String JAIL_META;

    public JailHandler() {
        this.JAIL_META = "FLASH_JAIL_USER";
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // On a jail server every joining player is jailed, and no ban state is checked here.
        if (!FlashLanguage.JAIL_SERVER.getBoolean()) return;

        this.initiateJail(player);
        player.sendTitle(CC.translate("&c&lYOU HAVE BEEN BANNED"), CC.translate("&7Purchase jail credits in /coinshop or mine coal for redemption!"));

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        if (!FlashLanguage.JAIL_SERVER.getBoolean()) return;

        User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);

        if (user == null) return;

        // Persists the credits and last-break positions gathered during the session.
        user.save(true);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        final Player player = event.getPlayer();

        if (!FlashLanguage.JAIL_SERVER.getBoolean()) return;

        if (!this.isInJail(player)) return;

        if (player.isOp()) return;

        for (String s : FlashLanguage.JAIL_ALLOWED_COMMANDS.getStringList()) {

            // All slashes are stripped before a prefix test, so "/spawn home" becomes "spawn home"
            // and passes when "spawn" is allowed; "spawnpoint" would pass too.
            if (!event.getMessage().replaceAll("/", "").startsWith(s)) continue;

            return;
        }

        // Reached only when no allowed entry matched.
        event.setCancelled(true);
        player.sendMessage(CC.translate("&cThat command is not allowed here."));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        if (!FlashLanguage.JAIL_SERVER.getBoolean()) return;

        if (!this.isInJail(player)) return;

        // The material is looked up by name on every break, and blocks of any other type break
        // normally.
        if (block.getType() != Material.getMaterial(FlashLanguage.JAIL_BREAK_MATERIAL.getString())) return;

        User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);

        // The event is cancelled before the checks, so the block stays in place whether or not a
        // credit is earned.
        event.setCancelled(true);

        // A distance under 1.0 from the last broken block means the same block again.
        if (user.getLastBrokenBlock() != null && user.getLastBrokenBlock().distance(block.getLocation()) < 1.0) {
            player.sendMessage(CC.translate("&cYou need to break a different block."));
            return;
        }

        // The player must stand at least 1.5 blocks from where the last credited break happened.
        if (user.getLastBrokenLocation() != null && user.getLastBrokenLocation().distance(player.getLocation()) < 1.5) {
            player.sendMessage(CC.translate("&cYou need to move to a different location."));
            return;
        }

        // Blocks more than 5.0 blocks from the player's position are refused.
        if (block.getLocation().distance(player.getLocation()) > 5.0) {
            player.sendMessage(CC.translate("&cThat block is too far away to mine."));
            return;
        }

        // Reached only when all three checks pass; the positions recorded next feed those same
        // checks on the following break.
        user.setJailCredits(user.getJailCredits() + 1);
        user.setLastBrokenBlock(block.getLocation());
        user.setLastBrokenLocation(player.getLocation());
        user.needsSaving = true;
        block.getDrops().clear();
        player.sendMessage(CC.translate("&aYou have gained +1 jail credit! You now have " + user.getJailCredits() + "!"));

    }

    public boolean isInJail(Player player) {
        return player.hasMetadata(this.JAIL_META);
    }

    /**
     * Moves the player to the BungeeCord server named "Jail"; jailing itself then happens in that
     * server's join handler.
     */
    public void sendToJail(Player player) {
        BungeeUtils.sendPlayerToServer(player, "Jail");
    }

    public void initiateJail(Player player) {
        player.getInventory().clear();
        player.setHealth(20);
        player.setFoodLevel(20);
        player.setMetadata(this.JAIL_META, new FixedMetadataValue(Flash.getInstance(), true));

        player.teleport(FlashLanguage.JAIL_SPAWN_LOCATION.getLocation());
    }

    /**
     * Collects the online players tagged by initiateJail.
     */
    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.hasMetadata(this.JAIL_META)).collect(Collectors.toList());
    }

    @Override
    public void load(Flash plugin) {
        Bukkit.getPluginManager().registerEvents(this, Flash.getInstance());

        // The update task starts only on the jail server, matching the gates on the listeners.
        if (FlashLanguage.JAIL_SERVER.getBoolean()) new JailUpdateTask().start();
    }

    @Override
    public void unload(Flash plugin) {

    }

    /**
     * Records where and when a block was mined.
     */
    @AllArgsConstructor
    public static class JailBlock {

        @Getter private Location location;
        @Getter private long minedAt;

        public boolean canRespawn() {
            // Becomes true once more than 10,000 ms have passed: with minedAt at 1,000, it is true
            // from 11,001 on.
            return this.minedAt + 10_000L < System.currentTimeMillis();
        }

    }

    /**
     * Shop button that trades jail credits for an unban, placed in slot 14; its lore shows the
     * stored user's credits against the cost.
     */
    @AllArgsConstructor
    public class PurchaseButton extends Button {

        private User user;

        @Override
        public int getSlot() {
            return 14;
        }

        @Override
        public ItemStack getItem() {
            return new ItemBuilder(Material.EMERALD)
                    .setName("&6&lPurchase an Unban")
                    .setLore(
                            "&7Purchase jail credits in our coin",
                            "&7shop using /coinshop",
                            " ",
                            "&6Your Credits&7: &f" + this.user.getJailCredits() + "/" + FlashLanguage.JAIL_UNBAN_COST.getInt(),
                            "&6" + CC.UNICODE_ARROWS_RIGHT + " Obtain these by mining ores!",
                            " ",
                            "&7Click to purchase an unban here!"
                    )
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            // Non-player clickers are ignored.
            if (!(event.getWhoClicked() instanceof Player)) return;

            Player player = (Player) event.getWhoClicked();
            // The clicker's record is fetched here rather than taken from the field that the lore
            // displays.
            User user = Flash.getInstance().getUserHandler().getUser(player.getUniqueId(), true);

            if (user.getJailCredits() < FlashLanguage.JAIL_UNBAN_COST.getInt()) {
                player.sendMessage(CC.translate("&cYou do not have enough jail credits to bail yourself out."));
                return;
            }

            // With 120 credits and a cost of 100, 20 credits remain, and they are saved before the
            // unban is issued; with 99 credits the check above refuses.
            user.setJailCredits(user.getJailCredits() - FlashLanguage.JAIL_UNBAN_COST.getInt());
            user.save(true);

            // The console acts as the unbanning sender, and the cost is recorded in the reason.
            UnBanCommand.unban(Bukkit.getConsoleSender(), player.getUniqueId(), "Jail Unban | " + FlashLanguage.JAIL_UNBAN_COST.getInt());
        }

    }

    private User user;

    /**
     * Menu constructor that stores the user whose credits the shop button shows.
     */
    public JailHandler(User user) {
        this.user = user;
    }

    @Override
    public String getTitle(Player player) {
        final User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
        // Credits use English grouping, so 1234 shows as "1,234".
        return CC.translate("&7Jail Shop " + CC.UNICODE_VERTICAL_BAR + " " + NumberFormat.getInstance(Locale.ENGLISH).format(user.getJailCredits()));
    }

    @Override
    public List<Button> getButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(new PurchaseButton(this.user));
        return buttons;
    }

    @Override
    public int getSize(Player player) {
        return 27;
    }
}

/*
 * Lets staff edit ranks either by subcommand or through inventory menus. Each subcommand changes a
 * Rank and calls saveRank, which stores the rank, sends the rank update and refreshes online
 * users. The editor menu's buttons hand off to EditorType actions. When an action leaves no menu
 * open, the player's next chat message is caught by onChat, cancelled and applied as the edit, and
 * then the editor reopens. The static EDITS map links that click to that chat message, and its
 * entry is cleared when used or when the player quits.
 */
package dev.fendavia.flash.command.rank;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Name;
import co.aikar.commands.annotation.Subcommand;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.rank.editor.EditorType;
import dev.fendavia.flash.rank.editor.RankEdit;
import dev.fendavia.flash.rank.editor.impl.DefaultEdit;
import dev.fendavia.flash.rank.editor.impl.DeleteEdit;
import dev.fendavia.flash.rank.editor.impl.DisplayNameEdit;
import dev.fendavia.flash.rank.editor.impl.InheritEdit;
import dev.fendavia.flash.rank.editor.impl.PermissionEdit;
import dev.fendavia.flash.rank.editor.impl.PrefixEdit;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.Menu;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

@CommandAlias("rank")
@CommandPermission("flash.command.rank")
public class RankCommand extends BaseCommand implements Listener {

    /**
     * The list order is the button order in RankEditorMenu. Each type supplies its own slot, item,
     * click action and text edit.
     */
    public static final List<EditorType> EDITOR_TYPES = Arrays.asList(new DefaultEdit(), new DeleteEdit(),
            new DisplayNameEdit(), new InheritEdit(), new PermissionEdit(), new PrefixEdit());
    // Players typing a value for a rank edit, keyed by UUID (read from the async chat thread).
    private static final Map<UUID, RankEdit> EDITS = new ConcurrentHashMap<>();

    @Subcommand("editor")
    public static void editor(Player player) {
        new RankListMenu().openMenu(player);
    }

    @Subcommand("toggledefault")
    public static void toggleDefault(CommandSender sender, @Name("rank") Rank rank) {
        // Example: with A as default, toggling B sets B true, sets A false and stores A, then
        // saveRank(B) stores B, sends one update and refreshes users. Toggling A off instead
        // leaves no default rank.
        rank.setDefaultRank(!rank.isDefaultRank());
        // One default rank: turning it on turns it off everywhere else.
        if (rank.isDefaultRank()) {
            for (Rank other : Flash.getInstance().getRankHandler().getRanks()) {
                if (other == rank || !other.isDefaultRank()) continue;
                other.setDefaultRank(false);
                // Other ranks are stored without their own sendUpdate. The single update in
                // saveRank(rank) below follows them.
                Flash.getInstance().getRankHandler().saveRank(other);
            }
        }
        saveRank(rank);
        sender.sendMessage(CC.translate("&e" + rank.getName() + " &eis " + (rank.isDefaultRank() ? "now" : "no longer") + " the default rank."));
    }

    @Subcommand("delete")
    public static void delete(CommandSender sender, @Name("rank") Rank rank) {
        RankHandler handler = Flash.getInstance().getRankHandler();
        handler.deleteRank(rank);
        // The update and the refresh run after the delete, so they follow the rank's removal.
        handler.sendUpdate();
        Flash.getInstance().getUserHandler().refreshAll();
        sender.sendMessage(CC.translate("&cDeleted the rank " + rank.getName() + "."));
    }

    @Subcommand("setdisplayname")
    public static void setDisplayName(CommandSender sender, @Name("rank") Rank rank, @Name("text") String text) {
        // The text is stored as typed. Colour codes are translated only in the confirmation
        // message.
        rank.setDisplayName(text);
        saveRank(rank);
        sender.sendMessage(CC.translate("&aSet the display name of " + rank.getName() + " &ato " + text + "&a."));
    }

    @Subcommand("setprefix")
    public static void setPrefix(CommandSender sender, @Name("rank") Rank rank, @Name("text") String text) {
        rank.setPrefix(text);
        saveRank(rank);
        sender.sendMessage(CC.translate("&aSet the prefix of " + rank.getName() + " &ato " + text + "&a."));
    }

    /**
     * Stores the rank, sends the ranks to the network and re-applies online players' permissions.
     */
    public static void saveRank(Rank rank) {
        // Store first, then send the update, then refresh online users' permissions.
        Flash.getInstance().getRankHandler().saveRank(rank);
        Flash.getInstance().getRankHandler().sendUpdate();
        Flash.getInstance().getUserHandler().refreshAll();
    }

    /**
     * LOWEST priority runs this handler before the others, so the message is cancelled before
     * later listeners handle it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove, not get: one chat message uses up the pending edit, including "cancel", so the
        // player's next message is normal chat again.
        RankEdit edit = EDITS.remove(player.getUniqueId());
        if (edit == null) return;

        event.setCancelled(true);
        String text = event.getMessage();
        if (text.equalsIgnoreCase("cancel")) {
            player.sendMessage(CC.translate("&cCancelled the rank edit."));
            return;
        }
        // AsyncPlayerChatEvent can fire off the server's main thread, so the edit and the menu
        // reopening are handed to Tasks.run instead of running here.
        Tasks.run(() -> {
            edit.getType().getEdit().call(player, edit.getRank(), text);
            // The editor reopens only if the rank is still in the handler's list, so an edit that
            // removed the rank opens no menu for it.
            if (Flash.getInstance().getRankHandler().getRanks().contains(edit.getRank())) new RankEditorMenu(edit.getRank()).openMenu(player);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops a pending edit so that it cannot apply to the player's chat after a rejoin.
        EDITS.remove(event.getPlayer().getUniqueId());
    }

    /**
     * One name-tag button per rank, in getSortedRanks order. Clicking a button opens that rank's
     * editor.
     */
    public static class RankListMenu extends PagedMenu {

        @Override
        public String getPageTitle(Player player) {
            return "&eRank Editor";
        }

        @Override
        public List<Button> getPageButtons(Player player) {
            List<Button> buttons = new ArrayList<>();
            for (Rank rank : Flash.getInstance().getRankHandler().getSortedRanks()) {
                buttons.add(new Button() {
                    @Override
                    public ItemStack getItem() {
                        // The lore is built when the button is drawn, from the rank's current
                        // fields.
                        return new ItemBuilder(Material.NAME_TAG).setName(rank.getColoredName()).setLore(
                                "&eDisplay Name&7: &f" + rank.getDisplayName(),
                                "&ePrefix&7: &f" + rank.getPrefix(),
                                "&eWeight&7: &f" + rank.getWeight(),
                                "&eDefault&7: " + (rank.isDefaultRank() ? "&aYes" : "&cNo"),
                                " ",
                                "&7Click to edit this rank.").create();
                    }

                    @Override
                    public void action(InventoryClickEvent event) {
                        new RankEditorMenu(rank).openMenu((Player) event.getWhoClicked());
                    }
                });
            }
            return buttons;
        }
    }

    /**
     * Holds one rank, and each EditorType becomes a button that acts on it.
     */
    @AllArgsConstructor
    public static class RankEditorMenu extends Menu {

        private final Rank rank;

        @Override
        public String getTitle(Player player) {
            return "&eEditing " + rank.getName();
        }

        @Override
        public int getSize(Player player) {
            // 45 slots is five rows of nine.
            return 45;
        }

        @Override
        public List<Button> getButtons(Player player) {
            List<Button> buttons = new ArrayList<>();
            for (EditorType type : EDITOR_TYPES) {
                buttons.add(new Button() {
                    @Override
                    public int getSlot() {
                        // Editor types give 0-based inventory indexes; menu slots are 1-based.
                        return type.getSlot() + 1;
                    }

                    @Override
                    public ItemStack getItem() {
                        return type.getStack();
                    }

                    @Override
                    public void action(InventoryClickEvent event) {
                        Player clicker = (Player) event.getWhoClicked();
                        // The button action runs first, and only afterwards is the open menu
                        // checked.
                        type.getButton().call(clicker, rank);
                        // No menu left open means the button left the player typing a value.
                        if (Menu.getOpenMenu(clicker) == null) EDITS.put(clicker.getUniqueId(), new RankEdit(rank, type));
                    }
                });
            }
            return buttons;
        }
    }
}

/*
 * Builds a paged editor over one rank's permission list. The first button closes the inventory and
 * starts a chat conversation, and the typed node is appended to the list. Each following button
 * shows one node and removes it on click. Both paths change rank.getPermissions() in place, save
 * through RankCommand.saveRank and then redraw the menu, so the buttons are rebuilt from the
 * rank's current list.
 */
package dev.fendavia.flash.rank.editor.menu;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ConversationBuilder;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Lists a rank's permission nodes; a click removes one, the first button asks for a node to add.
 */
@AllArgsConstructor
public class PermissionEditorMenu extends PagedMenu {

    /**
     * The rank being edited; both kinds of button change its permission list directly.
     */
    private final Rank rank;

    @Override
    public String getPageTitle(Player player) {
        return "&ePermissions of " + rank.getName();
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(new Button() {
            @Override
            public ItemStack getItem() {
                return new ItemBuilder(Material.EMERALD).setName("&aAdd Permission").setLore("&7Click to type a node in chat.").create();
            }

            @Override
            public void action(InventoryClickEvent event) {
                // Closing the inventory first leaves the player free to type in chat; the
                // conversation built below has echo turned off.
                Player clicker = (Player) event.getWhoClicked();
                clicker.closeInventory();
                clicker.beginConversation(new ConversationBuilder(clicker, new ConversationFactory(Flash.getInstance())).closeableStringPrompt(
                        CC.translate("&aType the permission node to add to " + rank.getName() + "&a. Type 'cancel' to stop this process."),
                        (context, node) -> {
                            // The rank change, save, message and reopen are handed to Tasks.run
                            // instead of running inside the prompt callback.
                            Tasks.run(() -> {
                                // Duplicates are skipped, but the rank is still saved and the
                                // confirmation still sent. The check is case-sensitive, so "a.b"
                                // and "A.B" would both be kept.
                                if (!rank.getPermissions().contains(node)) rank.getPermissions().add(node);
                                RankCommand.saveRank(rank);
                                clicker.sendMessage(CC.translate("&aAdded &f" + node + " &ato " + rank.getName() + "&a."));
                                openMenu(clicker);
                            });
                            // One node per conversation; adding a second node needs another click.
                            return Prompt.END_OF_CONVERSATION;
                        }).echo(false).build());
            }
        });

        // Each button captures its own node string. List.remove(Object) then removes the first
        // entry equal to it.
        for (String node : new ArrayList<>(rank.getPermissions())) {
            buttons.add(new Button() {
                @Override
                public ItemStack getItem() {
                    return new ItemBuilder(Material.PAPER).setName("&f" + node).setLore("&7Click to remove this node.").create();
                }

                @Override
                public void action(InventoryClickEvent event) {
                    Player clicker = (Player) event.getWhoClicked();
                    rank.getPermissions().remove(node);
                    RankCommand.saveRank(rank);
                    clicker.sendMessage(CC.translate("&cRemoved &f" + node + " &cfrom " + rank.getName() + "&c."));
                    // update redraws the open menu from the changed list instead of opening it
                    // again.
                    update(clicker);
                }
            });
        }
        return buttons;
    }
}

/*
 * Shows a paged inventory of unresolved reports and requests taken from the server handler's
 * report list, optionally narrowed to one sender. Each entry becomes a button. Dropping it deletes
 * the report. Any other click closes the inventory and asks for a reason in chat. The reply is
 * stored as the resolve message, saved and announced through two Redis packets, and the same
 * filtered menu is then reopened. A placeholder appears when no unresolved report exists.
 */
package dev.fendavia.flash.server.menu;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.server.packet.ReportResolvePacket;
import dev.fendavia.flash.server.packet.ReportsUpdatePacket;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.CompatibleMaterial;
import dev.fendavia.flash.util.bukkit.ConversationBuilder;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.UserUtils;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.paged.PagedMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ReportsMenu extends PagedMenu {

    /**
     * Null means reports from every sender are listed and the title is plain "Reports".
     */
    private final UUID lookUp;

    public ReportsMenu(UUID lookUp) {
        this.lookUp = lookUp;
    }

    @Override
    public String getPageTitle(Player player) {
        if (lookUp != null) {
            return UserUtils.formattedName(lookUp) + "'s Reports";
        }

        return "Reports";
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();
        // Only kept reports advance the counter, so indices stay consecutive: for [resolved, open,
        // open] the two open ones get 0 and 1.
        int i = 0;

        for (Report report : Flash.getInstance().getServerHandler().getReports()) {
            // Skips resolved entries. With a lookUp set, only reports whose sender matches it are
            // kept.
            if (report.isResolved()
                    || (lookUp != null && !lookUp.equals(report.getSender()))) continue;

            buttons.add(new ReportButton(i++, report, player, this));
        }

        return buttons;
    }

    @Override
    public List<Button> getGlobalButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // This count ignores lookUp, so a filtered view whose sender has no open reports shows no
        // placeholder while others' reports stay open.
        if (Flash.getInstance().getServerHandler().getReports().stream().filter(r -> !r.isResolved()).count() == 0) {
            // The placeholder always sits at the fixed global slot 23.
            buttons.add(new EmptyButton(23));
        }

        return buttons;
    }

    @AllArgsConstructor
    private class ReportButton extends Button {

        public int slot;
        public Report report;
        public Player player;
        public ReportsMenu menu;

        @Override
        public int getSlot() {
            return this.slot;
        }

        @Override
        public ItemStack getItem() {
            // The item name uses the display name, while the page title uses formattedName.
            String name = UserUtils.formattedDisplayName(report.getSender());

            // Reports show a Target line; requests have no target, get a bold name and start their
            // lore with a blank line.
            if (report.isReport()) {
                return new ItemBuilder(CompatibleMaterial.getMaterial("BOOK_AND_QUILL")).setName(name + "&f's Report").setLore(Arrays.asList(
                        "&8" + report.getSentAtDate(),
                        " ",
                        "&fRequest&7: &d" + CC.stripColor(report.getMessage()),
                        "&fTarget&7: &d" + UserUtils.formattedName(report.getTarget()),
                        "",
                        "&7Drop to resolve this request without a reason",
                        "&7Right/Left Click to resolve this request",
                        " "
                )).create();
            } else {
                return new ItemBuilder(CompatibleMaterial.getMaterial("BOOK_AND_QUILL")).setName("&g&l" + name + "'s Request").setLore(Arrays.asList(
                        " ",
                        "&8" + report.getSentAtDate(),
                        " ",
                        "&fRequest&7: &d" + CC.stripColor(report.getMessage()),
                        "",
                        "&7Drop to resolve this request without a reason",
                        "&7Right/Left Click to resolve this request",
                        " "
                )).create();
            }

        }

        @Override
        public void action(InventoryClickEvent event) {
            // Clicks from non-player entities are ignored.
            if (!(event.getWhoClicked() instanceof Player)) return;
            // The clicker is used rather than the player stored when the button was built.
            Player player = (Player) event.getWhoClicked();
            // A ReportsUpdatePacket (also this server's own) may have replaced the list since this menu was drawn.
            Report report = Flash.getInstance().getServerHandler().getReports().stream().filter(r -> r.getId().equals(this.report.getId())).findFirst().orElse(this.report);

            // Dropping deletes the report outright (also from storage) with no resolve message,
            // then broadcasts the whole remaining list and redraws this menu in place.
            if (event.getClick() == ClickType.DROP) {
                report.delete();
                this.menu.update(player);
                return;
            }

            // The inventory is closed so the player can type the reason in chat.
            player.closeInventory();

            // This callback runs later, on the player's reply, and works on the refreshed report
            // looked up above.
            Conversation conversation = new ConversationBuilder(player, new ConversationFactory(Flash.getInstance())).closeableStringPrompt(CC.translate("&aType the reason and some general information with resolving this report. Type 'cancel' to stop this process."), (conversationContext, value) -> {
                report.resolveMessage = value;
                report.save();
                // The whole current list is broadcast first, then the resolve packet for this
                // single report.
                new ReportsUpdatePacket(Flash.getInstance().getServerHandler().getReports()).send(Flash.getInstance().getRedisHandler().getPidginHandler());
                new ReportResolvePacket(report).send(Flash.getInstance().getRedisHandler().getPidginHandler());
                // A new menu with the same lookUp re-reads the list, so the updated report's state
                // decides whether it still appears.
                new ReportsMenu(lookUp).openMenu(player);
                return Prompt.END_OF_CONVERSATION;
            }).echo(false).build();

            // The prompt starts only after the inventory has been closed above.
            player.beginConversation(conversation);
        }

    }

    @AllArgsConstructor
    private static class EmptyButton extends Button {

        public int slot;

        @Override
        public int getSlot() {
            return this.slot;
        }

        @Override
        public ItemStack getItem() {
            // The barrier item marks that no unresolved reports exist at all.
            return new ItemBuilder(CompatibleMaterial.getMaterial("BARRIER"))
                    .setName("&cCouldn't find any notifications...")
                    .create();
        }

    }
}

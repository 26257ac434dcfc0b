/*
 * Runs the coin shop cart as a paged menu of the items in a user's cart, plus filler, empty-cart
 * and check-out buttons. Their layout and text come from the user handler's cart settings and coin
 * shop config. The cart is kept on the User as item file names, while getCollectedItems pairs each
 * distinct ShopItem with its count; item buttons add or remove entries and refresh through update.
 * Check-out totals the sale prices, asks for confirmation, then either buys for the clicker or, on
 * a drop-key click, asks in chat for a player to gift to. Closing the cart reopens the coin shop
 * menu unless the player has opening_menu metadata.
 */
package dev.fendavia.flash.user.menu.coinshop;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.ShopItem;
import dev.fendavia.flash.user.model.Transaction;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.CompMaterial;
import dev.fendavia.flash.util.bukkit.ConversationBuilder;
import dev.fendavia.flash.util.bukkit.ItemBuilder;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.menu.Button;
import dev.fendavia.flash.util.menu.impl.ConfirmMenu;
import dev.fendavia.flash.util.menu.paged.PagedMenu;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class CartMenu extends PagedMenu {

    /**
     * The user whose cart is shown and edited; the buttons read and change its cart directly.
     */
    @Getter
    private User user;

    @Override
    public String getPageTitle(Player player) {
        return CC.translate(Flash.getInstance().getUserHandler().getCartGUISettings().getTitle());
    }

    @Override
    public List<Button> getPageButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Adds one button per distinct shop item, not per cart entry; the count appears in the
        // button's name.
        for (ShopItem item : user.getCollectedItems().keySet()) {
            buttons.add(new ItemButton(item));
        }

        return buttons;
    }

    @Override
    public List<Button> getGlobalButtons(Player player) {
        List<Button> buttons = new ArrayList<>();

        // Each placeholder entry becomes a filler button at the slot given by its key, added
        // before the fixed buttons.
        Flash.getInstance().getUserHandler().getCartGUISettings().getPlaceholderItems().forEach((key, value) -> {
            buttons.add(new FillerButton(key, value));
        });

        // The empty-cart button's slot is fixed at 5, while the check-out slot comes from config.
        buttons.add(new EmptyCartButton(5));
        buttons.add(new CartButton());

        return buttons;
    }

    @Override
    public void close(Player player) {
        super.close(player);

        // Without opening_menu metadata, closing sends the player back to the coin shop, built
        // with a freshly fetched user and opened through Tasks.run rather than inside this call.
        if (!player.hasMetadata("opening_menu")) {
            Tasks.run(() -> new CoinShopMenu(Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true)).openMenu(player));
        }
    }

    @Override
    public int getSize(Player player) {
        // Size, button slots, auto-fill and page-button slots are read from the cart settings on
        // each call rather than stored in the menu.
        return Flash.getInstance().getUserHandler().getCartGUISettings().getSize();
    }

    @Override
    public int[] getButtonSlots() {
        return Flash.getInstance().getUserHandler().getCartGUISettings().getButtonSlots();
    }

    @Override
    public ItemStack autoFillItem() {
        return Flash.getInstance().getUserHandler().getCartGUISettings().getAutoFillItem();
    }

    @Override
    public boolean autoFill() {
        return Flash.getInstance().getUserHandler().getCartGUISettings().isAutoFill();
    }

    @Override
    public int getNextPageButtonSlot() {
        return Flash.getInstance().getUserHandler().getCartGUISettings().getNextSlot();
    }

    @Override
    public int getPreviousButtonSlot() {
        return Flash.getInstance().getUserHandler().getCartGUISettings().getPreviousSlot();
    }

    @AllArgsConstructor
    public class ItemButton extends Button {

        private ShopItem item;

        @Override
        public int getSlot() {
            return 0;
        }

        @Override
        public ItemStack getItem() {
            // The builder works on a clone, which leaves the shop item's own display stack
            // untouched. %price% in the configured lore becomes the item's display price.
            return new ItemBuilder(item.getDisplayItem().clone())
                    .setName(item.getDisplayName() + " &7(x" + user.getCollectedItems().get(item) + ")")
                    .setLore(Flash.getInstance().getUserHandler().getCoinShopConfig().getStringList("cart-menu.buttons.cart-item.lore"), "%price%", item.getDisplayPrice())
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();

            // A right-click adds one more of this item only while the count is below its cart
            // limit, so with a limit of 3 and 3 already in the cart it is refused. Any other click
            // type removes an entry.
            if (event.getClick() == ClickType.RIGHT) {
                int cart = user.getCollectedItems().get(item);
                if (cart >= item.getCartLimit()) {
                    player.sendMessage(CC.translate("&cThe limit of this item is " + item.getCartLimit() + "."));
                    return;
                }
                // The cart stores the item's config file name without .yml, the same key that
                // removal uses below.
                user.getCart().add(item.getConfig().getFileName().replaceAll(".yml", ""));
                update(player);
                return;
            }

            user.getCart().remove(item.getConfig().getFileName().replaceAll(".yml", ""));
            update(player);
        }

    }

    @AllArgsConstructor
    public class EmptyCartButton extends Button {

        private int slot;

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public ItemStack getItem() {
            return new ItemBuilder(Material.MINECART)
                    .setName("&c&lEMPTY CART")
                    .setLore(CC.GOLD + CC.UNICODE_ARROWS_RIGHT + " &cClick to empty your cart!")
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();

            // This check only produces the message; clearing an empty cart would change nothing.
            if (user.getCart().isEmpty()) {
                player.sendMessage(CC.translate("&cYour cart is currently empty."));
                return;
            }

            user.getCart().clear();
            update(player);
        }

    }

    public class CartButton extends Button {

        @Override
        public int getSlot() {
            // Slot, material, name and lore all come from the check-out section of the coin shop
            // config.
            return Flash.getInstance().getUserHandler().getCoinShopConfig().getInt("cart-menu.buttons.check-out.slot");
        }

        @Override
        public ItemStack getItem() {
            Material material = CompMaterial.fromString(Flash.getInstance().getUserHandler().getCoinShopConfig().getString("cart-menu.buttons.check-out.material")).getMaterial();
            String name = Flash.getInstance().getUserHandler().getCoinShopConfig().getString("cart-menu.buttons.check-out.name");
            List<String> lore = new ArrayList<>();
            int total = 0;

            // A lore line equal to %items%, ignoring case, is replaced by one line per distinct
            // cart item with its count. Every other line is copied unchanged.
            for (String s : Flash.getInstance().getUserHandler().getCoinShopConfig().getStringList("cart-menu.buttons.check-out.lore")) {
                if (s.equalsIgnoreCase("%items%")) {
                    user.getCollectedItems().forEach((key, value) -> {
                        lore.add(key.getDisplayName() + " &7(x" + value + ")");
                    });
                } else {
                    lore.add(s);
                }
            }

            // The total sums the sale price of each entry in getCartItems. It is formatted with
            // English grouping, so 12500 appears as 12,500 in place of %total%.
            for (ShopItem item : user.getCartItems()) {
                total += item.getSalePrice();
            }


            return new ItemBuilder(material)
                    .setName(name)
                    .setLore(lore, "%total%", NumberFormat.getInstance(Locale.ENGLISH).format(total))
                    .create();
        }

        @Override
        public void action(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();
            if (user.getCart().isEmpty()) {
                player.sendMessage(CC.translate("&cYour cart is currently empty."));
                return;
            }

            // The user is fetched again by the clicker's UUID. This local hides the menu's field
            // for the rest of the method, including both purchase paths.
            User user = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
            // The balance is checked here, before confirmation, and again when the purchase goes
            // through. Both purchase paths reuse the cost and read the balance then.
            final int coins = user.getCoins();
            int cost = 0;

            // Cost is the same sum the check-out lore shows as its total. With 1000 coins and a
            // cost of 1200, the purchase stops here, before any confirm menu opens.
            for (ShopItem item : user.getCartItems()) {
                cost += item.getSalePrice();
            }

            if (coins < cost) {
                player.sendMessage(CC.translate("&cThere was an error confirming your purchase... You don't have enough coins."));
                return;
            }

            // A copy that the confirm lambda and the chat prompt can capture, since cost is
            // reassigned inside the loop.
            final int finalCost = cost;

            // The first callback holds the purchase; the second only reopens the cart.
            new ConfirmMenu("Confirm Purchase", "&a&lCONFIRM PURCHASE", "&c&lCANCEL PURCHASE", () -> {
                openMenu(player);

                // The click type is that of the original check-out click, so a drop-key click
                // there turns the purchase into a gift.
                if (event.getClick() == ClickType.DROP) {
                    player.closeInventory();
                    // The inventory is closed now and once more through Tasks.run before the chat
                    // prompt begins.
                    Tasks.run(player::closeInventory);

                    Conversation conversation = new ConversationBuilder(player, new ConversationFactory(Flash.getInstance()))
                            .stringPrompt(CC.translate("&aPlease type the player's name you'd like to gift these items in your cart. Type 'cancel' to stop this process."), (ctx, s) -> {
                                // Names are looked up lower-cased in the user cache. An unknown
                                // name ends the prompt and reopens the cart without charging.
                                UUID uuid = Flash.getInstance().getCacheHandler().getUserCache().getUUID(s.toLowerCase());
                                User playerUser = Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);

                                if (uuid == null) {
                                    player.sendMessage(CC.translate("&cThat player could not be found."));
                                    openMenu(player);
                                    return Prompt.END_OF_CONVERSATION;
                                }

                                // This balance is read from a freshly fetched user, while the rest
                                // of the gift flow uses the user captured at the click.
                                if (playerUser.getCoins() < finalCost) {
                                    player.sendMessage(CC.translate("&cThere was an error confirming your purchase... You don't have enough coins."));
                                    return Prompt.END_OF_CONVERSATION;
                                }

                                // Every item's limit and every action's canExecute are checked for
                                // the recipient before any action runs, so a refusal here leaves
                                // nothing executed.
                                for (ShopItem item : user.getCartItems()) {
                                    // A purchase limit of -1 means no limit. Otherwise past
                                    // purchases plus copies in the cart must not exceed it: with a
                                    // limit of 3, 2 already bought and 2 in the cart gives 4,
                                    // which is refused.
                                    if (item.getPurchaseLimit() != -1 && user.getPurchases(item) + Collections.frequency(user.getCartItems(), item) > item.getPurchaseLimit()) {
                                        player.sendMessage(CC.translate("&cYou have purchased " + item.getDisplayName() + " too many times."));
                                        openMenu(player);
                                        return Prompt.END_OF_CONVERSATION;
                                    }
                                    for (ShopItem.ItemAction action : item.getActions()) {
                                        if (!action.canExecute(player, uuid)) {
                                            player.sendMessage(CC.translate("&cThere was an error confirming your purchase..."));
                                            openMenu(player);
                                            return Prompt.END_OF_CONVERSATION;
                                        }
                                    }
                                }

                                // Actions run in cart order against the recipient's UUID. The
                                // first one that returns false ends the prompt before any
                                // transaction is recorded or coins are deducted.
                                for (ShopItem item : user.getCartItems()) {
                                    for (ShopItem.ItemAction action : item.getActions()) {
                                        if (!action.execute(player, uuid)) {
                                            player.sendMessage(CC.translate("&cThere was an error confirming your purchase..."));
                                            openMenu(player);
                                            return Prompt.END_OF_CONVERSATION;
                                        }
                                    }
                                }

                                // Records one transaction per cart entry, from the buyer to the
                                // recipient. Coins are deducted only after this loop, so every
                                // record carries the same balances and the full cost: with 1000
                                // coins and a cost of 300, each shows 1000, 700 and 300.
                                for (ShopItem item : user.getCartItems()) {
                                    user.getTransactions().add(new Transaction(
                                            UUID.randomUUID(),
                                            user.getUuid(),
                                            uuid,
                                            user.getCoins(),
                                            user.getCoins() - finalCost,
                                            finalCost,
                                            item.getDisplayName(),
                                            FlashLanguage.SERVER_NAME.getString(),
                                            System.currentTimeMillis()
                                    ));
                                }
                                // The cart is cleared and the whole cost is taken in one step,
                                // then the user is saved.
                                user.getCart().clear();
                                user.setCoins(user.getCoins() - finalCost);
                                user.save(true);

                                openMenu(player);
                                return Prompt.END_OF_CONVERSATION;
                            }).echo(false).build();

                    player.beginConversation(conversation);

                } else {
                    // The buyer's own purchase repeats the gift path's checks and steps, except
                    // that actions get a null target and each transaction names the buyer on both
                    // sides.
                    if (user.getCoins() < finalCost) {
                        player.sendMessage(CC.translate("&cThere was an error confirming your purchase... You don't have enough coins."));
                        return;
                    }
                    for (ShopItem item : user.getCartItems()) {
                        if (item.getPurchaseLimit() != -1 && user.getPurchases(item) + Collections.frequency(user.getCartItems(), item) > item.getPurchaseLimit()) {
                            player.sendMessage(CC.translate("&cYou have purchased " + item.getDisplayName() + " too many times."));
                            return;
                        }
                        for (ShopItem.ItemAction action : item.getActions()) {
                            // canExecute and execute receive null here, where the gift path passes
                            // the recipient's UUID.
                            if (!action.canExecute(player, null)) {
                                player.sendMessage(CC.translate("&cThere was an error confirming your purchase..."));
                                return;
                            }
                        }
                    }

                    for (ShopItem item : user.getCartItems()) {
                        for (ShopItem.ItemAction action : item.getActions()) {
                            if (!action.execute(player, null)) {
                                player.sendMessage(CC.translate("&cThere was an error confirming your purchase..."));
                                return;
                            }
                        }
                    }

                    for (ShopItem item : user.getCartItems()) {
                        user.getTransactions().add(new Transaction(
                                UUID.randomUUID(),
                                user.getUuid(),
                                user.getUuid(),
                                user.getCoins(),
                                user.getCoins() - finalCost,
                                finalCost,
                                item.getDisplayName(),
                                FlashLanguage.SERVER_NAME.getString(),
                                System.currentTimeMillis()
                        ));
                    }
                    user.getCart().clear();
                    user.setCoins(user.getCoins() - finalCost);
                    user.save(true);
                }
            }, () -> openMenu(player)).openMenu(player);
        }
    }

    /**
     * Shows a configured placeholder stack at a fixed slot and overrides no click action.
     */
    @AllArgsConstructor
    public class FillerButton extends Button {

        private int slot;
        private ItemStack stack;

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public ItemStack getItem() {
            return stack;
        }
    }

}

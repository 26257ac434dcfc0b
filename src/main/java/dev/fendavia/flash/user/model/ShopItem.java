/*
 * Builds a purchasable shop entry from its config section and runs its purchase actions. The
 * constructor parses the action list and fills in missing limits, writing defaults back to the
 * config. Prices come from getSalePrice, which checks every active sale in the user handler, and
 * getDisplayPrice formats both. For each action, canExecute checks whether the buyer or gift
 * target qualifies and messages the buyer when not. execute then applies the action to the given
 * target, or to the buyer when no target is given.
 */
package dev.fendavia.flash.user.model;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.command.essentials.RawBroadcastCommand;
import dev.fendavia.flash.command.jail.JailCommand;
import dev.fendavia.flash.command.user.UserCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnMuteCommand;
import dev.fendavia.flash.handler.JailHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.Config;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemUtils;
import dev.fendavia.flash.util.bukkit.UserUtils;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Data
public class ShopItem {

    /**
     * Kept after construction as the section every field is read from and the one that default
     * limits are saved to.
     */
    private Config config;

    private String displayName, category;
    private ItemStack displayItem;

    private int cost, slot, cartLimit, purchaseLimit;
    private List<ItemAction> actions = new ArrayList<>();

    public ShopItem(Config config) {
        this.config = config;
        // The reset code is prefixed so the name starts from default formatting; this prefixed
        // name is also what %item% becomes in actions.
        this.displayName = CC.RESET + config.getString("display-name");
        this.category = config.getString("category");
        this.displayItem = ItemUtils.itemStackFromConfigSect("display-item", config);
        this.cost = config.getInt("cost");
        this.slot = config.getInt("slot");
        // Each entry is "ACTION;value", the value part being optional
        for (String s : config.getStringList("purchase-actions")) {
            // Only the first two fields are used, so a value containing a further ';' is cut
            // there; for example "COMMAND;say a;b" runs "say a".
            String[] parts = s.split(";");
            // An unknown action name makes valueOf throw IllegalArgumentException, which aborts
            // the whole constructor.
            PurchaseAction action = PurchaseAction.valueOf(parts[0]);
            String value = parts.length == 1 ? "" : parts[1];

            this.actions.add(new ItemAction(action, value));
        }

        // Missing limits are written back and saved at once, so afterwards the file holds them
        // explicitly; the cart limit defaults to 10.
        if (!config.contains("cart-limit")) {
            config.set("cart-limit", 10);
            config.save();
        }

        if (!config.contains("purchase-limit")) {
            // -1 is stored as the default purchase limit.
            config.set("purchase-limit", -1);
            config.save();
        }

        // Read after the defaults are ensured, so both getInt calls see a stored value.
        this.purchaseLimit = this.config.getInt("purchase-limit");
        this.cartLimit = this.config.getInt("cart-limit");
    }

    /**
     * Matches by name ignoring case and returns the first hit, or null if no category carries this
     * item's category name.
     */
    public ShopCategory getShopCategory(List<ShopCategory> categories) {
        for (ShopCategory category : categories) {
            if (category.getName().equalsIgnoreCase(this.category)) {
                return category;
            }
        }
        return null;
    }

    public String getDisplayPrice() {
        // The int cost is compared with the double sale price; when no sale applies they are equal
        // and only the cost is shown, e.g. 1500 as "1,500". Otherwise the cost is struck through
        // in red, followed by the sale price in green, e.g. "1,500" then "1,200".
        if (this.cost == this.getSalePrice()) return NumberFormat.getInstance(Locale.ENGLISH).format(cost);
        return CC.RED + CC.STRIKE_THROUGH + NumberFormat.getInstance(Locale.ENGLISH).format(cost) + "&a " + NumberFormat.getInstance(Locale.ENGLISH).format(this.getSalePrice());
    }

    public double getSalePrice() {
        // Starts at the base cost, which is returned unchanged when no sale applies.
        double price = cost;
        for (ShopSale sale : Flash.getInstance().getUserHandler().getSales().values()) {
            if (sale.getDiscount() == null) continue;
            // Each match recomputes from the base cost, not from the running price, so discounts
            // do not stack: the last applying sale in the map's iteration order sets the result.
            if (sale.applies(this)) price = sale.getDiscount().apply(this.cost);
        }
        return price;
    }

    public enum PurchaseAction {

        RANK_UP, RANK, COMMAND, BROADCAST, UNBAN, UN_MUTE, SEND_MESSAGE

    }

    @AllArgsConstructor
    public class ItemAction {

        private PurchaseAction action;
        private String value;

        /**
         * Returns true on every path; eligibility is checked separately in canExecute.
         */
        public boolean execute(Player player, UUID target) {
            if (target == null) target = player.getUniqueId();
            // The receiver's name: the buyer's own, or the gifted player's.
            String receiver = target.equals(player.getUniqueId()) ? player.getName() : Flash.getInstance().getCacheHandler().getUserCache().getName(target);

            switch (action) {

                // The value format is rank:duration:reason:scopes, with comma-separated scopes;
                // fewer than four fields throws ArrayIndexOutOfBoundsException. The grant is
                // issued as the console.
                case RANK:
                    String[] parts = value.split(":");

                    Rank rank = Flash.getInstance().getRankHandler().getRank(parts[0]);
                    String duration = parts[1];
                    String reason = parts[2];
                    String[] scopes = parts[3].split(",");

                    UserCommand.rankAdd(Bukkit.getConsoleSender(), target, rank, duration, scopes, reason);
                    return true;
                // The value format is neededRank:newRank:duration:reason:scopes; the first field
                // is skipped here because canExecute checks it.
                case RANK_UP:
                    String[] rankUpParts = value.split(":");

                    Rank newRank = Flash.getInstance().getRankHandler().getRank(rankUpParts[1]);
                    String rankUpDuration = rankUpParts[2];
                    String rankUpReason = rankUpParts[3];
                    String[] rankUpScopes = rankUpParts[4].split(",");

                    UserCommand.rankAdd(Bukkit.getConsoleSender(), target, newRank, rankUpDuration, rankUpScopes, rankUpReason);
                    return true;
                case UNBAN:
                    // Credits go to the target, but the jail menu is opened for the buyer and
                    // built from the buyer's own user.
                    JailCommand.addCredits(Bukkit.getConsoleSender(), target, FlashLanguage.JAIL_UNBAN_COST.getInt());
                    new JailHandler(Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true)).openMenu(player);
                    return true;
                case UN_MUTE:
                    UnMuteCommand.unmute(Bukkit.getConsoleSender(), target, "Purchased thru coinshop");
                    return true;
                case BROADCAST:
                    // The text before the first ':' is the message, and an optional second field
                    // lists comma-separated scopes, defaulting to GLOBAL; text after a further ':'
                    // is dropped.
                    String[] broadcastParts = this.value.split(":");
                    String message = broadcastParts[0];
                    RawBroadcastCommand.broadcast(
                            Bukkit.getConsoleSender(),
                            broadcastParts.length >= 2 ? broadcastParts[1].split(",") : new String[]{"GLOBAL"},
                            message.replace("%item%", displayName)
                                    .replaceAll("%player%", receiver)
                                    .replaceAll("%player_name%", receiver)
                                    .replaceAll("%player_display%", player.getDisplayName())
                    );
                    return true;
                case COMMAND:
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), this.value.replace("%item%", displayName)
                            .replaceAll("%player%", receiver)
                            .replaceAll("%player_name%", receiver)
                            .replaceAll("%player_display%", player.getDisplayName()));
                    return true;
                case SEND_MESSAGE:
                    String[] messageParts = this.value.split(":");
                    String playerMessage = messageParts[0];
                    // Sent only to the buyer, with %player% filled from the buyer's name even when
                    // gifting.
                    player.sendMessage(CC.translate(playerMessage.replace("%item%", displayName)
                            .replaceAll("%player%", player.getName())
                            .replaceAll("%player_display%", player.getDisplayName())));
                    return true;
            }
            return true;
        }

        public boolean canExecute(Player player, UUID target) {
            if (target == null) target = player.getUniqueId();

            // The buyer sees "You" or "Your", or the target's formatted name when gifting.
            String name = player.getUniqueId().equals(target) ? "&cYou " : UserUtils.formattedName(target) + " ";
            String possessiveName = player.getUniqueId().equals(target) ? "&cYour " : UserUtils.formattedName(target) + "'s ";

            switch (action) {
                case RANK:
                case BROADCAST:
                case COMMAND:
                case SEND_MESSAGE:
                    return true;
                case RANK_UP:
                    String[] parts = this.value.split(":");

                    String neededRank = parts[0];
                    Grant activeGrant = Flash.getInstance().getUserHandler().tryUser(target, true).getActiveGrant();

                    // The target's active grant must be exactly the rank named in the first value
                    // field, compared ignoring case.
                    if (!activeGrant.getRank().getName().equalsIgnoreCase(neededRank)) {
                        player.sendMessage(CC.translate(name + "&cdo not have the needed rank for this rank upgrade."));
                        return false;
                    }

                    // A grant counts as permanent only when its duration is Long.MAX_VALUE; any
                    // shorter duration blocks the upgrade.
                    if (activeGrant.getDuration() < Long.MAX_VALUE) {
                        player.sendMessage(CC.translate(possessiveName + "&crank is temporary, if this is an issue contact an admin."));
                        return false;
                    }

                    return true;
                case UNBAN:
                    // Punishment checks look up the target, who receives the action.
                    User user = Flash.getInstance().getUserHandler().tryUser(target, true);

                    // Blacklists and IP bans are checked before the plain ban, so a user who has
                    // one of them gets that message rather than being allowed.
                    if (user.hasActivePunishment(PunishmentType.BLACKLIST)) {
                        player.sendMessage(CC.translate(name + "&ccannot purchase this because you have an active blacklist."));
                        return false;
                    }

                    if (user.hasActivePunishment(PunishmentType.IP_BAN)) {
                        player.sendMessage(CC.translate(name + "&ccannot purchase this because you have an active ip-related ban."));
                        return false;
                    }

                    // Eligible only when a regular ban is active and neither of the above is.
                    if (!user.hasActivePunishment(PunishmentType.BAN)) {
                        player.sendMessage(CC.translate(name + "&cdo not have an active ban."));

                        return false;
                    }
                    return true;
                case UN_MUTE:
                    User targetUser = Flash.getInstance().getUserHandler().tryUser(target, true);

                    if (!targetUser.hasActivePunishment(PunishmentType.MUTE)) {
                        player.sendMessage(CC.translate(name + "&cdo not have an active mute."));

                        return false;
                    }
                    return true;
            }
            return true;
        }

    }

}

/*
 * Holds one player's stored data plus views derived from it. getActiveGrant computes the rank in
 * effect on each call. It chooses among active grants whose rank is still loaded and whose scopes
 * cover this server, and falls back to a cached default grant when none qualify. Display names use
 * that rank, or a disguise rank while the player is disguised, for color and prefix. Cart,
 * purchase and punishment lookups scan their lists in order on each call.
 */
package dev.fendavia.flash.user;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.user.model.FlashDisguise;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.InventoryEdit;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.user.model.ShopItem;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.user.model.Ticket;
import dev.fendavia.flash.user.model.Transaction;
import dev.fendavia.flash.util.bukkit.CC;
import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds one player's stored state, which UserHandler loads and saves as one document.
 */
@Getter
@Setter
public class User {

    private final UUID uuid;
    private String name, ip;
    private int coins, jailCredits;

    private List<Grant> grants = new ArrayList<>();
    private List<Punishment> punishments = new ArrayList<>();
    private List<String> permissions = new ArrayList<>();
    private List<String> notes = new ArrayList<>();
    private List<UUID> siblings = new ArrayList<>();
    private List<String> cart = new ArrayList<>();
    private List<Transaction> transactions = new ArrayList<>();
    private List<CoinGrant> coinGrants = new ArrayList<>();
    private List<InventoryEdit> inventoryEdits = new ArrayList<>();

    // The ticket is empty (no id, no messages) until one is opened, and again once it is closed.
    private Ticket ticket = new Ticket();
    /**
     * Null until linked; isDiscordSynced only tests for non-null.
     */
    private SyncInformation syncInformation;
    /**
     * Used only while the disguise provider also reports the online player as disguised.
     */
    private FlashDisguise disguise;
    private StaffInfo staffInfo = new StaffInfo();
    private PlayerInfo playerInfo = new PlayerInfo();

    // The jail anti-farm state is never stored.
    private transient Location lastBrokenBlock, lastBrokenLocation;
    /**
     * Built by getActiveGrant when no real grant qualifies; Lombok generates no accessors for it,
     * and it is transient.
     */
    @Getter(AccessLevel.NONE) @Setter(AccessLevel.NONE)
    private transient Grant defaultGrant;

    /**
     * JailUpdateTask saves every loaded user with this set.
     */
    public transient boolean needsSaving;

    public User(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public Player getPlayer() {
        // Null while the player is not online on this server.
        return Bukkit.getPlayer(this.uuid);
    }

    public void save(boolean async) {
        // Delegates to the user handler and passes async on unchanged.
        Flash.getInstance().getUserHandler().saveUser(this, async);
    }

    public List<Grant> getActiveGrants() {
        // Returns a new list on each call, so adding to it does not add a grant.
        return this.grants.stream().filter(Grant::isActive).collect(Collectors.toList());
    }

    /**
     * Returns the highest-weight active grant for this server, else a grant of the default rank.
     */
    public Grant getActiveGrant() {
        Grant best = null;
        for (Grant grant : this.grants) {
            // A grant is skipped if inactive, if its rank object is no longer in the handler's
            // rank list, or if its scopes name neither GLOBAL nor this server.
            if (!grant.isActive() || !Flash.getInstance().getRankHandler().getRanks().contains(grant.getRank()) || !appliesHere(grant)) continue;
            // Only a strictly greater weight wins, so among equal weights the earliest grant
            // stays; e.g. weights 10, 50, 50 pick the first 50.
            if (best == null || grant.getRank().getWeight() > best.getRank().getWeight()) best = grant;
        }
        if (best != null) return best;

        Rank rank = Flash.getInstance().getRankHandler().getDefaultRank();
        // Rebuilt only when missing or when the default rank object changed, so its id stays the
        // same across calls.
        if (this.defaultGrant == null || this.defaultGrant.getRank() != rank) {
            Grant grant = new Grant();
            grant.setId(UUID.randomUUID());
            grant.setRank(rank);
            grant.setAddedAt(System.currentTimeMillis());
            grant.setDuration(Long.MAX_VALUE);
            grant.setReason("Default rank");
            grant.setScopes(new ArrayList<>(List.of("GLOBAL")));
            this.defaultGrant = grant;
        }
        return this.defaultGrant;
    }

    private static boolean appliesHere(Grant grant) {
        // A grant with no scopes applies everywhere.
        if (grant.getScopes() == null || grant.getScopes().isEmpty()) return true;
        // E.g. scopes [hub] apply only when SERVER_NAME is "hub", in any letter case.
        return grant.getScopes().stream().anyMatch(s -> s.equalsIgnoreCase("GLOBAL") || s.equalsIgnoreCase(FlashLanguage.SERVER_NAME.getString()));
    }

    public Rank getActiveRank() {
        return this.getActiveGrant().getRank();
    }

    public boolean hasPermission(String node) {
        // The key is lowercased, so the map must hold lowercase nodes; an absent node counts as
        // not granted.
        return Flash.getInstance().getUserHandler().getPermissionMap(this).getOrDefault(node.toLowerCase(), false);
    }

    public Punishment getActivePunishment(PunishmentType type) {
        for (Punishment punishment : this.punishments) {
            // Returns the first active match in list order.
            if (punishment.getType() == type && punishment.isActive()) return punishment;
        }
        return null;
    }

    public boolean hasActivePunishment(PunishmentType type) {
        return this.getActivePunishment(type) != null;
    }

    public boolean isDiscordSynced() {
        return this.syncInformation != null;
    }

    public String getColoredName() {
        // Uses the real rank and name, ignoring any disguise.
        return CC.translate(this.getActiveRank().getColor() + this.name);
    }

    /**
     * Returns the name as others see it: the disguise's name and rank while the player is disguised.
     */
    public String getDisplayNameNoPrefix() {
        return CC.translate(this.shownRank().getColor() + (this.isDisguised() ? this.disguise.getDisguise().getName() : this.name));
    }

    public String getDisplayName() {
        String prefix = this.shownRank().getPrefix();
        return CC.translate((prefix == null ? "" : prefix) + this.getDisplayNameNoPrefix());
    }

    private boolean isDisguised() {
        Player player = this.getPlayer();
        // All three must hold: disguise data stored, player online here, and the provider
        // reporting the disguise.
        return this.disguise != null && player != null && Flash.getInstance().getDisguiseProvider().isDisguised(player);
    }

    private Rank shownRank() {
        // Falls back to the real rank when the disguise's rank id no longer resolves.
        Rank rank = this.isDisguised() ? Flash.getInstance().getRankHandler().getRank(this.disguise.getRankID()) : null;
        return rank == null ? this.getActiveRank() : rank;
    }

    /**
     * Returns one shop item per cart entry (entries are item file names without ".yml"), with repeats kept.
     */
    public List<ShopItem> getCartItems() {
        List<ShopItem> items = new ArrayList<>();
        for (String entry : this.cart) {
            for (ShopItem item : Flash.getInstance().getUserHandler().getCoinShopItems()) {
                // Each entry takes the first item whose file name, with ".yml" removed, equals it
                // exactly; unmatched entries are dropped.
                if (item.getConfig().getFileName().replace(".yml", "").equals(entry)) {
                    items.add(item);
                    break;
                }
            }
        }
        return items;
    }

    public Map<ShopItem, Integer> getCollectedItems() {
        Map<ShopItem, Integer> collected = new LinkedHashMap<>();
        // Counts repeats in cart order; e.g. cart [a, b, a] gives {a=2, b=1}.
        for (ShopItem item : this.getCartItems()) collected.merge(item, 1, Integer::sum);
        return collected;
    }

    public int getPurchases(ShopItem item) {
        // Matches by display name, so two items sharing a display name share one count.
        return (int) this.transactions.stream().filter(t -> item.getDisplayName().equals(t.getDisplayName())).count();
    }

    @Data
    public static class StaffInfo {
        /**
         * Starts enabled for new data.
         */
        private boolean staffNotifications = true;
    }

    /**
     * Holds the notifications already shown, and a report or request resolution kept for an offline sender.
     */
    @Data
    public static class PlayerInfo {
        private List<UUID> readNotifications = new ArrayList<>();
        private String request, resolveReason;
        private boolean requestResolved, requestReport;
    }

}

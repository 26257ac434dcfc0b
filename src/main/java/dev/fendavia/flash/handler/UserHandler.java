package dev.fendavia.flash.handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.command.essentials.InvseeCommand;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.CoinGrant;
import dev.fendavia.flash.user.model.FlashDisguise;
import dev.fendavia.flash.user.model.GUISettings;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.user.model.InventoryEdit;
import dev.fendavia.flash.user.model.Punishment;
import dev.fendavia.flash.user.model.PunishmentType;
import dev.fendavia.flash.user.model.ShopCategory;
import dev.fendavia.flash.user.model.ShopItem;
import dev.fendavia.flash.user.model.ShopSale;
import dev.fendavia.flash.user.model.Ticket;
import dev.fendavia.flash.user.model.Transaction;
import dev.fendavia.flash.util.Config;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.ItemUtils;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.flash.util.gson.GSONUtils;
import lombok.AccessLevel;
import lombok.Getter;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Handles the users, stored as one Mongo document each in "users"; online players' users stay
 * loaded. It applies their permissions and punishments on join and chat, and holds the coin shop
 * (its config, items, categories and sales).
 */
@Getter
public class UserHandler implements lModule, Listener {

    // The item files shipped in the jar are copied into coinshop/items/ when that folder is missing.
    private static final List<String> DEFAULT_ITEMS = Arrays.asList("vip", "credits");

    /**
     * An entry exists from setup until onQuit, so tryUser(uuid, false) returns null for offline
     * players.
     */
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    @Getter(AccessLevel.NONE)
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();
    // This holds each user's newest unwritten document, so writes that run out of order never store an older one.
    @Getter(AccessLevel.NONE)
    private final Map<UUID, Document> unwritten = new ConcurrentHashMap<>();

    /**
     * Keyed by sale name, which is also the Mongo filter in saveShopSale and deleteShopSale; those
     * two write only to Mongo and leave this map unchanged.
     */
    private final Map<String, ShopSale> sales = new ConcurrentHashMap<>();
    private Config coinShopConfig;
    private GUISettings coinsShopGUISettings, cartGUISettings, saleGUISettings;
    private ItemStack cartMenuItem;
    /**
     * reload replaces these lists whole rather than mutating them, so a reference taken before a
     * reload keeps the old items.
     */
    private List<ShopItem> coinShopItems = new ArrayList<>();
    private List<ShopCategory> coinShopCategories = new ArrayList<>();

    @Override
    public void load(Flash plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        this.reload();
        // Players already online when the module loads never fire PlayerJoinEvent, so they are set
        // up here.
        Bukkit.getOnlinePlayers().forEach(this::setup);
        // Grants expire without an event, so each second online players' permissions follow their active grant.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> this.attachments.forEach((uuid, attachment) -> {
            User user = this.users.get(uuid);
            // Comparing whole maps works because putNode lowercases keys just as
            // PermissionAttachment.setPermission does; any difference, from grant expiry or a rank
            // edit, rebuilds the attachment.
            if (user != null && !attachment.getPermissions().equals(this.getPermissionMap(user))) this.refreshPermissions(user);
        }), 20L, 20L);
    }

    @Override
    public void unload(Flash plugin) {
        // Only attachments are removed here; users are written by save(), not by unload.
        this.attachments.forEach((uuid, attachment) -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) player.removeAttachment(attachment);
        });
        this.attachments.clear();
    }

    @Override
    public void save() {
        // Synchronous: every loaded user is written on the calling thread before this returns.
        this.users.values().forEach(this::saveUser);
    }

    @Override
    public void reload() {
        Flash flash = Flash.getInstance();
        Config config = new Config(flash, "coinshop/coinshop");

        // Everything is built in locals first, so a Mongo read failure below throws before any
        // field changes and the previous shop state stays in place.
        List<ShopCategory> categories = new ArrayList<>();
        ConfigurationSection section = config.getConfigurationSection("categories");
        if (section != null) {
            // Each key under categories becomes one ShopCategory; a missing section gives no
            // categories instead of an error.
            for (String name : section.getKeys(false)) categories.add(new ShopCategory(config, name));
        }

        File folder = new File(flash.getDataFolder(), "coinshop/items");
        // Only a missing directory triggers the defaults; a folder that exists but is empty gets
        // none.
        if (!folder.isDirectory()) DEFAULT_ITEMS.forEach(name -> new Config(flash, "coinshop/items/" + name));

        List<ShopItem> items = new ArrayList<>();
        // listFiles returns null if the folder still does not exist or cannot be read, hence the
        // null check.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            // Sorting by path fixes item order across reloads, e.g. credits.yml comes before
            // vip.yml.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    // replace removes every ".yml", so "a.yml.yml" becomes "a".
                    items.add(new ShopItem(new Config(flash, "coinshop/items/" + file.getName().replace(".yml", ""))));
                } catch (Exception e) {
                    // A broken item is logged and skipped, and the rest still load.
                    flash.getLogger().warning("Could not load coin shop item " + file.getName() + ": " + e);
                }
            }
        }

        Map<String, ShopSale> loaded = new HashMap<>();
        for (Document document : flash.getMongoHandler().getSaleCollection().find()) {
            ShopSale sale = gson().fromJson(document.toJson(), ShopSale.class);
            // When two documents share a name, the one read last is kept.
            loaded.put(sale.getName(), sale);
        }

        this.coinShopConfig = config;
        this.coinsShopGUISettings = new GUISettings(config, "menu-settings");
        this.cartGUISettings = new GUISettings(config, "cart-menu");
        this.saleGUISettings = new GUISettings(config, "sale-menu-settings");
        this.cartMenuItem = ItemUtils.itemStackFromConfigSect("menu-settings.buttons.cart.item", config);
        this.coinShopCategories = categories;
        this.coinShopItems = items;
        this.sales.clear();
        // The map is final and shared through its getter, so it is refilled instead of replaced.
        this.sales.putAll(loaded);
    }

    public void saveShopSale(ShopSale sale) {
        // Upsert by name: the document with that name is replaced, or inserted if none matches.
        Flash.getInstance().getMongoHandler().getSaleCollection().replaceOne(Filters.eq("name", sale.getName()),
                Document.parse(gson().toJson(sale)), new ReplaceOptions().upsert(true));
    }

    public void deleteShopSale(ShopSale sale) {
        Flash.getInstance().getMongoHandler().getSaleCollection().deleteOne(Filters.eq("name", sale.getName()));
    }

    /**
     * Maps each Discord role id to a rank, read from the rank-conversion section of config.yml.
     */
    public Map<Long, Rank> getRankConversion() {
        Map<Long, Rank> conversion = new HashMap<>();
        ConfigurationSection section = Flash.getInstance().getConfig().getConfigurationSection("rank-conversion");
        if (section == null) return conversion;

        for (String key : section.getKeys(false)) {
            Rank rank = Flash.getInstance().getRankHandler().getRank(section.getString(key));
            // key.trim() tolerates spaces around a role id, a non-numeric key throws
            // NumberFormatException out of this method, and an entry whose rank name is unknown is
            // dropped.
            if (rank != null) conversion.put(Long.parseLong(key.trim()), rank);
        }
        return conversion;
    }

    /**
     * Returns a loaded (online) user. With load, a stored user is read when it is not loaded; the result
     * is null when the user was never stored.
     */
    public User tryUser(UUID uuid, boolean load) {
        // A null uuid returns null instead of reaching the map or the filter.
        if (uuid == null) return null;
        User user = this.users.get(uuid);
        // A user read from Mongo is not added to users, so each call for an offline player queries
        // again and returns a separate instance.
        if (user != null || !load) return user;

        Document document = collection().find(Filters.eq("uuid", uuid.toString())).first();
        return document == null ? null : this.fromDocument(document);
    }

    public User getUser(UUID uuid, boolean load) {
        // Delegates unchanged to tryUser.
        return this.tryUser(uuid, load);
    }

    public User createUser(UUID uuid, String name) {
        // Saved at once but not added to users.
        User user = new User(uuid, name);
        this.saveUser(user);
        return user;
    }

    public void saveUser(User user) {
        this.saveUser(user, false);
    }

    /**
     * The document is built in the calling thread; with async only the write runs off it.
     */
    public void saveUser(User user, boolean async) {
        Document document = this.toDocument(user);
        // needsSaving is cleared when the snapshot is taken, before the write has happened.
        user.needsSaving = false;

        // Overwrites any pending document for this uuid. Of two queued async saves, the first to
        // run writes the newest document and the second finds nothing.
        this.unwritten.put(user.getUuid(), document);
        Runnable write = () -> {
            // Locking keeps remove-and-write together across threads, so a document taken by one
            // thread cannot be written after a newer one taken by another.
            synchronized (this.unwritten) {
                Document newest = this.unwritten.remove(user.getUuid());
                // Upsert, so a user never stored before is inserted.
                if (newest != null) collection().replaceOne(Filters.eq("uuid", newest.getString("uuid")), newest, new ReplaceOptions().upsert(true));
            }
        };
        if (async) Tasks.runAsync(write);
        else write.run();
    }

    public void deleteUser(UUID uuid) {
        // Only the stored document goes; a user still in users is written back by its next save.
        collection().deleteOne(Filters.eq("uuid", uuid.toString()));
    }

    public CompletableFuture<List<Transaction>> retrieveAllTransactions() {
        // Runs on the common ForkJoin pool, so the scan of the whole users collection stays off
        // the calling thread.
        return CompletableFuture.supplyAsync(() -> {
            List<Transaction> transactions = new ArrayList<>();
            // Only uuid and transactions are fetched from each document.
            for (Document document : collection().find().projection(Projections.include("uuid", "transactions"))) {
                User loaded = this.users.get(UUID.fromString(document.getString("uuid")));
                // For online users the in-memory list, which may hold unsaved entries, replaces
                // the stored one; it is copied before addAll reads it.
                if (loaded != null) transactions.addAll(new ArrayList<>(loaded.getTransactions()));
                else transactions.addAll(read(document, "transactions", s -> gson().fromJson(s, Transaction.class)));
            }
            return transactions;
        });
    }

    /**
     * Returns the UUIDs of the stored users last seen on one of the given IPs.
     */
    public CompletableFuture<List<UUID>> relativeAltsAsync(String... ips) {
        return CompletableFuture.supplyAsync(() -> {
            List<UUID> alts = new ArrayList<>();
            // Matches documents whose ip is any of the given addresses; no ips gives an empty
            // list, and the queried player's own uuid can appear.
            for (Document document : collection().find(Filters.in("ip", Arrays.asList(ips))).projection(Projections.include("uuid"))) {
                alts.add(UUID.fromString(document.getString("uuid")));
            }
            return alts;
        });
    }

    /**
     * Returns the nodes of the active rank, its inherited ranks (each once) and the user's own nodes,
     * with later ones overriding; a node written "-node" is denied.
     */
    public Map<String, Boolean> getPermissionMap(User user) {
        // LinkedHashMap keeps first-insertion order, and a later put on the same key overrides the
        // value.
        Map<String, Boolean> nodes = new LinkedHashMap<>();
        // The identity set tracks visited ranks by reference, so cyclic inheritance cannot recurse
        // forever.
        this.addRank(user.getActiveRank(), nodes, Collections.newSetFromMap(new IdentityHashMap<>()));
        // User nodes come last: a rank granting "fly" and a user holding "-fly" resolve to
        // fly=false.
        user.getPermissions().forEach(node -> putNode(nodes, node));
        return nodes;
    }

    private void addRank(Rank rank, Map<String, Boolean> nodes, Set<Rank> seen) {
        // seen.add returns false for a rank already visited, which stops repeats and cycles.
        if (rank == null || !seen.add(rank)) return;
        // Inherited nodes are put before the rank's own, so the rank overrides them. For A
        // inheriting B, which inherits C, nodes go in as C, B, A; the later visit to C from A's
        // list is skipped by seen.
        rank.getInheritedRanks().forEach(inherited -> this.addRank(inherited, nodes, seen));
        rank.getPermissions().forEach(node -> putNode(nodes, node));
    }

    private static void putNode(Map<String, Boolean> nodes, String node) {
        // "-Essentials.Fly" is stored as essentials.fly=false.
        boolean denied = node.startsWith("-");
        nodes.put((denied ? node.substring(1) : node).toLowerCase(), !denied);
    }

    public void refreshPermissions(User user) {
        Player player = user.getPlayer();
        // Offline users are skipped; setup applies their nodes on their next join.
        if (player == null) return;
        // Packets arrive on the Redis thread, but attachments change on the main thread.
        if (!Bukkit.isPrimaryThread()) {
            // Reschedules itself on the main thread and returns, so an off-thread caller sees the
            // change later, not on return.
            Tasks.run(() -> this.refreshPermissions(user));
            return;
        }

        PermissionAttachment old = this.attachments.remove(player.getUniqueId());
        // The old attachment goes before the new one is added, so removed nodes and denials do not
        // linger.
        if (old != null) player.removeAttachment(old);

        PermissionAttachment attachment = player.addAttachment(Flash.getInstance());
        this.getPermissionMap(user).forEach(attachment::setPermission);
        this.attachments.put(player.getUniqueId(), attachment);
        player.recalculatePermissions();
    }

    public void refreshAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            User user = this.users.get(player.getUniqueId());
            // Players without a loaded user are skipped.
            if (user != null) this.refreshPermissions(user);
        }
    }

    /**
     * Kicks the player for a blacklist or IP ban and, off the jail server, sends a banned player to
     * the jail. Returns true when the player was sent away or kicked.
     */
    public boolean enforcePunishments(Player player, User user) {
        Punishment punishment = user.getActivePunishment(PunishmentType.BLACKLIST);
        // Blacklist is checked first, so with both active the kick message names the blacklist.
        if (punishment == null) punishment = user.getActivePunishment(PunishmentType.IP_BAN);

        if (punishment != null) {
            player.kickPlayer(CC.translate("&cYou have an active " + punishment.getType().getDisplay() + ".\n&7Reason: &f"
                    + punishment.getReason() + "\n&7Expires: &f" + punishment.getExpireString()));
            return true;
        }

        // On the jail server itself, a ban does not move the player.
        if (!FlashLanguage.JAIL_SERVER.getBoolean() && user.hasActivePunishment(PunishmentType.BAN)) {
            player.sendMessage(CC.translate("&cYou are banned and are being sent to the jail."));
            Flash.getInstance().getJailHandler().sendToJail(player);
            return true;
        }
        return false;
    }

    /**
     * LOWEST runs setup before other join listeners, so they find the user loaded.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        this.setup(event.getPlayer());
    }

    private void setup(Player player) {
        UUID uuid = player.getUniqueId();
        User user = this.tryUser(uuid, true);
        // A player with no stored document gets a fresh User, inserted by the save below.
        if (user == null) user = new User(uuid, player.getName());

        // The name and last ip are refreshed on every join; relativeAltsAsync searches the stored
        // ip.
        user.setName(player.getName());
        InetSocketAddress address = player.getAddress();
        // getAddress can be null, and an unresolved address has no InetAddress, so its host string
        // is used.
        if (address != null) user.setIp(address.getAddress() != null ? address.getAddress().getHostAddress() : address.getHostString());

        this.users.put(uuid, user);
        // Synchronous, so Mongo is read and written on the thread handling the join.
        this.saveUser(user);
        Flash.getInstance().getCacheHandler().getUserCache().update(uuid, player.getName(), true);

        this.refreshPermissions(user);
        // The result is ignored; a kicked player still leaves through onQuit, which removes and
        // saves the user.
        this.enforcePunishments(player, user);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        PermissionAttachment attachment = this.attachments.remove(player.getUniqueId());
        if (attachment != null) player.removeAttachment(attachment);

        User user = this.users.remove(player.getUniqueId());
        if (user != null) this.saveUser(user);
    }

    /**
     * Skips messages another listener already cancelled; this runs on the async chat thread, so it
     * passes load=false and never queries Mongo.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        User user = this.tryUser(event.getPlayer().getUniqueId(), false);
        if (user == null) return;

        Punishment mute = user.getActivePunishment(PunishmentType.MUTE);
        if (mute == null) return;

        event.setCancelled(true);
        event.getPlayer().sendMessage(CC.translate("&cYou are muted. &7Reason: &f" + mute.getReason() + " &7Expires: &f" + mute.getExpireString()));
    }

    private static MongoCollection<Document> collection() {
        return Flash.getInstance().getMongoHandler().getUserCollection();
    }

    private static Gson gson() {
        return GSONUtils.getGSON();
    }

    private Document toDocument(User user) {
        // Lists are stored as string arrays, objects as their JSON text and UUIDs via toString;
        // ticket, syncInformation and disguise are stored as null when absent.
        return new Document("uuid", user.getUuid().toString())
                .append("name", user.getName())
                .append("ip", user.getIp())
                .append("coins", user.getCoins())
                .append("jailCredits", user.getJailCredits())
                .append("grants", write(user.getGrants(), Grant::serialize))
                .append("punishments", write(user.getPunishments(), Punishment::serialize))
                .append("permissions", new ArrayList<>(user.getPermissions()))
                .append("notes", new ArrayList<>(user.getNotes()))
                .append("siblings", write(user.getSiblings(), UUID::toString))
                .append("cart", new ArrayList<>(user.getCart()))
                .append("transactions", write(user.getTransactions(), t -> gson().toJsonTree(t)))
                .append("coinGrants", write(user.getCoinGrants(), g -> gson().toJsonTree(g)))
                .append("inventoryEdits", write(user.getInventoryEdits(), edit -> {
                    JsonObject object = new JsonObject();
                    object.add("before", edit.getBefore().serialize());
                    object.add("after", edit.getAfter().serialize());
                    object.addProperty("editedAt", edit.getEditedAt());
                    return object;
                }))
                .append("ticket", user.getTicket() == null ? null : user.getTicket().serialize().toString())
                .append("syncInformation", user.getSyncInformation() == null ? null : gson().toJson(user.getSyncInformation(), GSONUtils.SYNC_INFORMATION))
                .append("disguise", user.getDisguise() == null ? null : user.getDisguise().serialize().toString())
                .append("staffInfo", gson().toJson(user.getStaffInfo()))
                .append("playerInfo", gson().toJson(user.getPlayerInfo()));
    }

    private User fromDocument(Document document) {
        User user = new User(UUID.fromString(document.getString("uuid")), document.getString("name"));
        user.setIp(document.getString("ip"));
        // Missing coins or jailCredits default to 0; missing list fields become empty lists
        // through read.
        user.setCoins(document.getInteger("coins", 0));
        user.setJailCredits(document.getInteger("jailCredits", 0));
        user.setGrants(read(document, "grants", s -> Grant.deserialize(object(s))));
        user.setPunishments(read(document, "punishments", s -> Punishment.deserialize(object(s))));
        user.setPermissions(read(document, "permissions", s -> s));
        user.setNotes(read(document, "notes", s -> s));
        user.setSiblings(read(document, "siblings", UUID::fromString));
        user.setCart(read(document, "cart", s -> s));
        user.setTransactions(read(document, "transactions", s -> gson().fromJson(s, Transaction.class)));
        user.setCoinGrants(read(document, "coinGrants", s -> gson().fromJson(s, CoinGrant.class)));
        user.setInventoryEdits(read(document, "inventoryEdits", s -> {
            JsonObject object = object(s);
            return new InventoryEdit(new InvseeCommand.FlashInventory(object.getAsJsonObject("before")),
                    new InvseeCommand.FlashInventory(object.getAsJsonObject("after")), object.get("editedAt").getAsLong());
        }));

        // getString returns null for an absent key, so absent fields keep the User's own defaults.
        String ticket = document.getString("ticket");
        if (ticket != null) user.setTicket(Ticket.deserialize(object(ticket)));
        String sync = document.getString("syncInformation");
        if (sync != null) user.setSyncInformation(gson().fromJson(sync, GSONUtils.SYNC_INFORMATION));
        String disguise = document.getString("disguise");
        if (disguise != null) user.setDisguise(FlashDisguise.deserialize(object(disguise)));
        String staffInfo = document.getString("staffInfo");
        if (staffInfo != null) user.setStaffInfo(gson().fromJson(staffInfo, User.StaffInfo.class));
        String playerInfo = document.getString("playerInfo");
        if (playerInfo != null) user.setPlayerInfo(gson().fromJson(playerInfo, User.PlayerInfo.class));
        return user;
    }

    private static JsonObject object(String json) {
        // getAsJsonObject throws IllegalStateException when the text is not a JSON object.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static <T> List<String> write(List<T> list, Function<T, Object> mapper) {
        // The list is copied before streaming; String.valueOf gives a JsonElement's JSON text and
        // turns null into "null".
        return new ArrayList<>(list).stream().map(t -> String.valueOf(mapper.apply(t))).collect(Collectors.toList());
    }

    private static <T> List<T> read(Document document, String key, Function<String, T> mapper) {
        List<T> list = new ArrayList<>();
        // A missing key gives the empty default; an element that is not a String makes getList
        // throw ClassCastException.
        for (String s : document.getList(key, String.class, Collections.emptyList())) list.add(mapper.apply(s));
        return list;
    }

}

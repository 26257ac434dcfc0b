/*
 * Keeps this server's entry in a Redis hash named "Servers" up to date, holds in-memory lists of
 * notifications and reports, and schedules tip messages on a timer. load registers two listeners
 * and then calls reload. reload reads the tips config, restarts the tip task and loads
 * notifications and reports from the store named by the cache type setting. Only when Redis is
 * enabled does it go on to find or build currentServer and publish it through update. update and
 * deleteServer need a working Redis pool, and update needs currentServer to have been set.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.server.Server;
import dev.fendavia.flash.server.listener.NotificationListener;
import dev.fendavia.flash.server.listener.ServerListener;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.server.model.impl.notification.FlatFileNotification;
import dev.fendavia.flash.server.model.impl.notification.MongoNotification;
import dev.fendavia.flash.server.model.impl.notification.RedisNotification;
import dev.fendavia.flash.server.model.impl.report.MongoReport;
import dev.fendavia.flash.thread.TipsMessageTask;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.Config;
import dev.fendavia.flash.util.YamlDoc;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.gson.GSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Data;
import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import redis.clients.jedis.Jedis;

@Data
public class ServerHandler implements lModule {

    /**
     * Assigned only in reload, after the Redis check. update dereferences it without a check, so
     * it relies on reload having reached that point.
     */
    private Server currentServer;
    private List<Notification> notifications = new ArrayList<>();
    private List<Report> reports = new ArrayList<>();
    private YamlDoc notificationsYML;
    private YamlDoc reportsYML;
    private boolean serverFroze;
    /**
     * Each inner list is the string list stored under one direct key of the "tips" section, in the
     * order the section returns its keys.
     */
    private List<List<String>> tips = new ArrayList<>();
    private Config tipsConfig;
    private int delaySeconds;
    /**
     * The handle is kept so that reload can cancel the previous timer before it starts a new one,
     * leaving a single tip task running across reloads.
     */
    private BukkitTask tipTask;

    @Override
    public void load(Flash plugin) {
        // The listeners are registered here rather than in reload, so repeated reloads do not add
        // duplicate event handlers.
        Flash.getInstance().getServer().getPluginManager().registerEvents(new ServerListener(), Flash.getInstance());
        Flash.getInstance().getServer().getPluginManager().registerEvents(new NotificationListener(), Flash.getInstance());
        reload();
    }

    @Override
    public void unload(Flash plugin) {

    }

    @Override
    public void reload() {
        // The lists are cleared first so that a reload replaces the loaded data instead of
        // appending to it.
        notifications.clear();
        reports.clear();
        tips.clear();
        tipsConfig = new Config(Flash.getInstance(), "tips");

        delaySeconds = tipsConfig.getInt("delay-seconds");
        for (String key : tipsConfig.getConfigurationSection("tips").getKeys(false)) {
            tips.add(tipsConfig.getStringList("tips." + key));
        }
        if (this.tipTask != null) this.tipTask.cancel();
        // Bukkit counts in ticks, at 20 per second. The first run comes after 200 ticks (10 s),
        // then every 20 × delaySeconds ticks; for example, a delay of 60 gives 1200 ticks.
        this.tipTask = new TipsMessageTask().runTaskTimer(Flash.getInstance(), 200L, 20L * this.delaySeconds);

        loadAllNotifications();
        loadAllReports();

        // Notifications and reports are already loaded at this point, so without Redis only the
        // server registration and publishing are skipped.
        if (!RedisHandler.isEnabled()) {
            Bukkit.getConsoleSender().sendMessage(CC.translate("&6[Server Handler] &fDid not load the server handler due to the redis not being connected."));
            return;
        }

        // The match is made on each stored Server's name, not on the hash field key.
        if (!getServers().values().stream().map(Server::getName).collect(Collectors.toList()).contains(FlashLanguage.SERVER_NAME.getString())) {
            Server server = new Server(FlashLanguage.SERVER_NAME.getString());
            server.setLastUpdated(System.currentTimeMillis());
            server.setMaxPlayers(Bukkit.getMaxPlayers());
            server.setWhitelist(Bukkit.hasWhitelist());
            server.setMotd(Bukkit.getMotd());
            server.setSpoofPlayers(new ArrayList<>(Flash.getInstance().getSpoofHandler().getSpoofPlayers().values()));
            currentServer = server;
        }

        try {
            // If no stored server has this name, get(0) throws. The catch then builds a fresh
            // Server that also lists the online players. Only a reused stored entry gets startedAt
            // set.
            currentServer = this.getServers().values().stream().filter(server -> server.getName().equals(FlashLanguage.SERVER_NAME.getString())).collect(Collectors.toList()).get(0);
            currentServer.setStartedAt(System.currentTimeMillis());
        } catch (Exception ignored) {
            Server server = new Server(FlashLanguage.SERVER_NAME.getString());
            server.setLastUpdated(System.currentTimeMillis());
            server.setMaxPlayers(Bukkit.getMaxPlayers());
            server.setWhitelist(Bukkit.hasWhitelist());
            server.setMotd(Bukkit.getMotd());
            server.setSpoofPlayers(new ArrayList<>(Flash.getInstance().getSpoofHandler().getSpoofPlayers().values()));
            server.setActualPlayers(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
            currentServer = server;
        }

        // Publishes the chosen entry to Redis immediately, with live counts.
        update();
    }

    /**
     * Reads the whole "Servers" hash on each call and deserializes each JSON value with GSON into
     * a new map keyed by hash field. try-with-resources returns the connection to the pool.
     */
    public Map<String, Server> getServers() {
        Map<String, Server> servers = new HashMap<>();

        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()){
            for (Map.Entry<String, String> entry : jedis.hgetAll("Servers").entrySet()) {
                Server server = GSONUtils.getGSON().fromJson(entry.getValue(), GSONUtils.SERVER);
                servers.put(entry.getKey(), server);
            }
        }
        return servers;
    }

    public void deleteServer(Server server) {
        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()){
            // The server name is used as the field key, which is the same key update writes under.
            jedis.hdel("Servers", server.getName());
        }
    }

    /**
     * Refreshes the live Bukkit values on currentServer, stamps lastUpdated in epoch milliseconds,
     * and overwrites its JSON field in the "Servers" hash.
     */
    public void update() {
        try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()){
            currentServer.setLastUpdated(System.currentTimeMillis());
            currentServer.setOnline(Bukkit.getOnlinePlayers().size());
            currentServer.setMaxPlayers(Bukkit.getMaxPlayers());
            currentServer.setWhitelist(Bukkit.hasWhitelist());
            currentServer.setMotd(Bukkit.getMotd());
            currentServer.setActualPlayers(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
            currentServer.setSpoofPlayers(new ArrayList<>(Flash.getInstance().getSpoofHandler().getSpoofPlayers().values()));
            jedis.hset("Servers", currentServer.getName(), GSONUtils.getGSON().toJson(currentServer, GSONUtils.SERVER));
        }
    }

    /**
     * Selects notifications whose id is in the user's read list; getUnReadNotifications keeps the
     * rest. Between them, the two methods split the list with no overlap.
     */
    public List<Notification> getReadNotifications(User user) {
        return notifications.stream().filter(notification -> user.getPlayerInfo().getReadNotifications().contains(notification.getId())).collect(Collectors.toList());
    }

    public List<Notification> getUnReadNotifications(User user) {
        return notifications.stream().filter(notification -> !user.getPlayerInfo().getReadNotifications().contains(notification.getId())).collect(Collectors.toList());
    }

    /**
     * An unrecognised cache type matches no case, so nothing is loaded, but the count is still
     * logged.
     */
    private void loadAllNotifications() {
        this.notificationsYML = new YamlDoc(Flash.getInstance().getDataFolder(), "notifications.yml");
        switch (FlashLanguage.CACHE_TYPE.getString().toUpperCase()) {
            case "REDIS": {
                try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()){
                    for (Map.Entry<String, String> entry : jedis.hgetAll("Notifications").entrySet()) {
                        String key = entry.getKey();
                        // Only the hash field is used, parsed as a UUID; the stored value is not
                        // read here.
                        this.notifications.add(new RedisNotification(UUID.fromString(key)));
                    }
                }
                break;
            }
            case "YAML":
            case "FLATFILE": {
                // Any exception, such as a missing section or a key that is not a UUID, ends the
                // loop silently. Notifications added before it stay in the list.
                try {
                    for (String key : notificationsYML.gc().getConfigurationSection("notifications").getKeys(false)) {
                        UUID uuid = UUID.fromString(key);
                        this.notifications.add(new FlatFileNotification(uuid));
                    }
                } catch (Exception e) {
                }
                break;
            }

            case "MONGO": {
                for (Document document : Flash.getInstance().getMongoHandler().getNotificationCollection().find()) {
                    // Each document's "id" string must parse as a UUID, or UUID.fromString throws
                    // out of reload.
                    UUID uuid = UUID.fromString(document.getString("id"));
                    this.notifications.add(new MongoNotification(uuid));
                }
                break;
            }
        }
        Bukkit.getLogger().info(CC.translate("Loaded " + notifications.size() + " Notifications!"));
    }

    private void loadAllReports() {
        // Only the MONGO branch adds entries to the reports list, so the logged count reflects
        // Mongo documents alone.
        switch (FlashLanguage.CACHE_TYPE.getString().toUpperCase()) {
            case "REDIS": {
                try (Jedis jedis = Flash.getInstance().getRedisHandler().getJedisPool().getResource()){
                    for (Map.Entry<String, String> entry : jedis.hgetAll("Reports").entrySet()) {
                        String key = entry.getKey();
                    }
                }
                break;
            }
            case "YAML":
            case "FLATFILE": {
                try {
                    // reportsYML is assigned only when the cache type is YAML or FLATFILE.
                    reportsYML = new YamlDoc(Flash.getInstance().getDataFolder(), "reports.yml");

                    for (String key : reportsYML.gc().getConfigurationSection("reports").getKeys(false)) {
                        UUID uuid = UUID.fromString(key);
                    }
                } catch (Exception e) {
                }
                break;
            }

            case "MONGO": {
                for (Document document : Flash.getInstance().getMongoHandler().getReportCollection().find()) {
                    UUID uuid = UUID.fromString(document.getString("id"));
                    this.reports.add(new MongoReport(uuid));
                }
                break;
            }
        }
        Bukkit.getLogger().info(CC.translate("Loaded " + reports.size() + " Reports!"));
    }

    /**
     * Matching is case-insensitive because of toUpperCase. Any other cache type returns null, so
     * callers receive null rather than an exception.
     */
    public Notification createNotification(String title, String message) {
        switch (FlashLanguage.CACHE_TYPE.getString().toUpperCase()) {
            case "REDIS": {
                return new RedisNotification(title, message);
            }
            case "MONGO": {
                return new MongoNotification(title, message);
            }
            case "FLATFILE":
            case "YAML": {
                return new FlatFileNotification(title, message);
            }
        }
        return null;
    }

    /**
     * Only REDIS and MONGO produce a report. FLATFILE, YAML and any other value reach the final
     * return and yield null.
     */
    public Report createReport(UUID sender, UUID target, String message) {
        switch (FlashLanguage.CACHE_TYPE.getString().toUpperCase()) {
            // Redis storage also uses the Mongo report implementation
            case "REDIS":
            case "MONGO": {
                return new MongoReport(sender, target, message);
            }
            case "FLATFILE":
            case "YAML":
        }
        return null;
    }

}

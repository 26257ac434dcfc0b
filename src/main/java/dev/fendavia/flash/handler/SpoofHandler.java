package dev.fendavia.flash.handler;

import com.google.gson.JsonObject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.lModule;
import dev.fendavia.flash.server.Server;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.util.bukkit.Tasks;
import dev.fendavia.libs.pidgin.PidginHandler;
import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;
import dev.fendavia.samurai.Samurai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.bson.Document;
import org.bukkit.Bukkit;

@Getter
public class SpoofHandler implements lModule {

    private final Map<String, SpoofPlayer> spoofPlayers = new ConcurrentHashMap<>();

    private int lastCount;
    private double lastMultiplier = 1.49;

    @Getter
    @Setter
    private static double multiplier = 1.49;

    @Override
    public void load(Flash plugin) {
        try {
            Document doc = Flash.getInstance().getMongoHandler().getSpoofSettingsCollection().find(Filters.eq("multiplier")).first();

            multiplier = doc.getDouble("multiplier");
        } catch (Exception e) {
            System.out.println("Using default multiplier");
            Flash.getInstance().getMongoHandler().getSpoofSettingsCollection().replaceOne(
                    Filters.eq("multiplier"),
                    new Document().append("multiplier", multiplier),
                    new ReplaceOptions().upsert(true)
            );
        }

        for (Document document : Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().find()) {
            SpoofPlayer player = new SpoofPlayer(document);

            if (!Objects.equals(player.getServer(), FlashLanguage.SERVER_NAME.getString())) continue;

            spoofPlayers.put(player.name, player);
        }

        if (spoofPlayers.isEmpty()) return;

        // stored entries for this server are discarded on startup
        spoofPlayers.clear();
        Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().deleteMany(Filters.eq("server", FlashLanguage.SERVER_NAME.getString()));

    }

    @Override
    public void unload(Flash plugin) {
        spoofPlayers.clear();

        for (Document document : Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().find()) {
            if (spoofPlayers.containsKey(document.getString("name"))) continue;

            if (!document.getString("server").equals(FlashLanguage.SERVER_NAME.getString())) continue;

            Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().deleteOne(Filters.eq("name", document.getString("name")));
        }
    }

    @Override
    public void save() {
        Flash.getInstance().getMongoHandler().getSpoofSettingsCollection().replaceOne(
                Filters.eq("multiplier"),
                new Document().append("multiplier", multiplier),
                new ReplaceOptions().upsert(true)
        );

        for (Document document : Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().find()) {
            if (spoofPlayers.containsKey(document.getString("name"))) continue;

            if (!document.getString("server").equals(FlashLanguage.SERVER_NAME.getString())) continue;

            Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().deleteOne(Filters.eq("name", document.getString("name")));
        }

        for (Map.Entry<String, SpoofPlayer> player : spoofPlayers.entrySet()) {
            Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().replaceOne(Filters.eq("name", player.getKey()), player.getValue().toDocument(), new ReplaceOptions().upsert(true));
        }
    }

    public void reduce() {
        final List<SpoofPlayer> players = new ArrayList<>(spoofPlayers.values());

        final int spoofed = spoofPlayers.size(),
                neededSpoof = getSpoofedCount(Bukkit.getOnlinePlayers().size()) - Bukkit.getOnlinePlayers().size(),
                difference = spoofed - neededSpoof;

        if (spoofed > neededSpoof) {
            for (int i = 0; i < difference; i++) {
                final int random = ThreadLocalRandom.current().nextInt(0, players.size());
                final SpoofPlayer player = players.remove(random);
                // The map changes at once so the next count (and the registry update) sees it.
                spoofPlayers.remove(player.getName());

                Tasks.run(() -> {
                    if (Bukkit.getPluginManager().getPlugin("Samurai") != null) {
                        try {
                            Samurai.getInstance().getPlaytimeMap().playerQuit(player.getUuid(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Flash.getInstance().getMongoHandler().getSpoofPlayersCollection().deleteMany(Filters.eq("name", player.getName()));
                });
            }
        }
    }

    public void populate() {
        if (getCollectedSpoofed().size() >= getPossibleSpoofed().size())
            return;

        if (Bukkit.hasWhitelist())
            return;

        final int spoofed = SpoofHandler.getSpoofedCount(Bukkit.getOnlinePlayers().size());
        final int neededSpoof = spoofed - Bukkit.getOnlinePlayers().size();
        final int alreadySpoofed = spoofPlayers.size();
        final int needed = neededSpoof - alreadySpoofed;

        List<UUID> possible = getPossibleSpoofed();
        // Accounts already spoofed here (the registry may not show them yet) are not picked again.
        spoofPlayers.values().forEach(spoof -> possible.remove(spoof.getUuid()));

        for (int i = 0; i < needed && !possible.isEmpty(); i++) {
            final UUID next = pickNext(possible);
            if (next == null) break;
            possible.remove(next);
            final User user = Flash.getInstance().getUserHandler().tryUser(next, true);
            final SpoofPlayer player = new SpoofPlayer(user.getUuid(), user.getName(), FlashLanguage.SERVER_NAME.getString(), user.getIp());
            spoofPlayers.put(player.getName(), player);

            Tasks.run(() -> {
                if (Bukkit.getPluginManager().getPlugin("Samurai") != null) {
                    try {
                        Samurai.getInstance().getPlaytimeMap().playerJoined(player.getUuid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void cache() {
        if (Bukkit.hasWhitelist()) return;

        if (lastCount <= Bukkit.getOnlinePlayers().size()) {
            this.populate();
        }

        if (lastCount >= Bukkit.getOnlinePlayers().size()) {
            this.reduce();
        }

        lastCount = Bukkit.getOnlinePlayers().size();
        lastMultiplier = multiplier;
    }

    public UUID pickNext(List<UUID> possibleSpoofed) {
        final List<UUID> publicCache = getCollectedSpoofed();

        return tryNext(possibleSpoofed, publicCache);
    }

    /**
     * Picks a random candidate that is neither excluded nor spoofed elsewhere, dropping the refused ones from
     * the list; null when none is left.
     */
    public UUID tryNext(List<UUID> possibleSpoofed, List<UUID> publicCache) {
        if (possibleSpoofed.isEmpty()) return null;
        final UUID nextPick = possibleSpoofed.get(ThreadLocalRandom.current().nextInt(0, possibleSpoofed.size()));

        if (FlashLanguage.EXCLUSION_LIST.getStringList().contains(Flash.getInstance().getCacheHandler().getUserCache().getName(nextPick))) {
            possibleSpoofed.remove(nextPick);
            return tryNext(possibleSpoofed, publicCache);
        }

        if (publicCache.contains(nextPick)) {
            possibleSpoofed.remove(nextPick);
            return tryNext(possibleSpoofed, publicCache);
        }

        return nextPick;
    }

    public List<UUID> getCollectedSpoofed() {
        final List<UUID> publicCache = new ArrayList<>();

        for (Server server : Flash.getInstance().getServerHandler().getServers().values()) {
            publicCache.addAll(server.getSpoofPlayers().stream().map(SpoofPlayer::getUuid).collect(Collectors.toList()));
        }

        return publicCache;
    }

    public List<UUID> getPossibleSpoofed() {
        final List<UUID> alts = new ArrayList<>();

        try {
            alts.addAll(Flash.getInstance().getUserHandler().relativeAltsAsync(FlashLanguage.EXEMPT_IPS.getStringList().toArray(new String[0])).get());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alts;
    }

    public static int getSpoofedCount(int count) {
        return Math.toIntExact(Math.round(count * multiplier));
    }

    public static int getSpoofedCount(int count, double multi) {
        return Math.toIntExact(Math.round(count * multi));
    }

    @Data
    @AllArgsConstructor
    public static class SpoofPlayer {

        private UUID uuid;
        private String name;
        private String server;
        private String parent;

        public SpoofPlayer(Document document) {
            this.uuid = UUID.fromString(document.getString("uuid"));
            this.name = document.getString("name");
            this.server = document.getString("server");
            this.parent = document.getString("parent");
        }

        public Document toDocument() {
            Document document = new Document();

            document.put("uuid", uuid.toString());
            document.put("name", name);
            document.put("server", server);
            document.put("parent", parent);

            return document;
        }

    }

    public static class SpoofUpdateMultiplierPacket implements Packet, PacketListener {

        private double oldMulti;
        private double newMulti;
        private JsonObject object = new JsonObject();

        public SpoofUpdateMultiplierPacket(double oldMulti, double newMulti) {
            this.oldMulti = oldMulti;
            this.newMulti = newMulti;
        }

        @Override
        public int id() {
            return 1705;
        }

        @Override
        public JsonObject serialize() {
            object.addProperty("oldMulti", this.oldMulti);
            object.addProperty("newMulti", this.newMulti);

            return object;
        }

        public double oldMulti() {
            return object.get("oldMulti").getAsDouble();
        }

        public double newMulti() {
            return object.get("newMulti").getAsDouble();
        }

        @Override
        public void deserialize(JsonObject object) {
            this.object = object;
        }

        @Override
        public void send(PidginHandler pidgin) {
            if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
                this.serialize();
                this.onReceive(this);
                return;
            }

            Packet.super.send(pidgin);
        }

        @IncomingPacketHandler
        public void onReceive(SpoofUpdateMultiplierPacket packet) {
            multiplier = packet.newMulti();

            Flash.getInstance().getSpoofHandler().cache();
        }

        public SpoofUpdateMultiplierPacket() { }

    }

}

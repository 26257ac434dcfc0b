package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import dev.fendavia.flash.user.User;
import dev.fendavia.libs.lLib;
import dev.fendavia.libs.pidgin.packet.Packet;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;

import redis.clients.jedis.Jedis;

import standin.Host;

/**
 * Shared test fixture: the stand-in host with Flash enabled against an in-process MongoDB stand-in. Each test class
 * runs in its own JVM (see pom.xml), starts one host and drives it through console lines.
 */
public abstract class HostFixture {

    protected static Host host;
    protected static MongoServer mongo;
    protected static File dir;

    /**
     * Starts the host; settings are config.yml path/value pairs laid over the shipped defaults.
     */
    protected static Host start(Object... settings) throws Exception {
        // Each start gets a new, empty database. A caller that starts twice must shut the previous
        // one down first.
        mongo = new MongoServer(new MemoryBackend());
        String uri = mongo.bindAndGetConnectionString();
        dir = Files.createTempDirectory("flash").toFile();
        File config = new File(dir, "plugins/Flash/config.yml");
        config.getParentFile().mkdirs();
        // The config starts as the one shipped in the plugin jar, so any path not given in
        // settings keeps its shipped value.
        try (InputStream in = Flash.class.getResourceAsStream("/config.yml")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(config);
        yml.set("mongo.uri", uri);
        // Settings are read in pairs. Each path must be a String, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) yml.set((String) settings[i], settings[i + 1]);
        yml.save(config);
        return restart();
    }

    /**
     * Stops the running host (if any) and starts a new one on the same folder and MongoDB.
     */
    protected static Host restart() throws Exception {
        // The old host is shut down first so two hosts never run on the same folder at once.
        if (host != null) host.shutdown();
        host = new Host(dir);
        host.loadPlugin(Flash.class);
        host.enablePlugins();
        return host;
    }

    /**
     * Waits up to 15 s, letting the host run its due tasks, until the check holds; fails if it never does.
     */
    protected static void await(BooleanSupplier check) throws Exception {
        // The loop waits at most 300 × 50 ms = 15 s. settle() runs tasks queued from other
        // threads, such as Redis handlers, so the check can change between tries.
        for (int i = 0; i < 300 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        // The final check makes a timeout fail the test rather than return quietly.
        assertTrue(check.getAsBoolean());
    }

    /**
     * The offline-mode UUID of a player name, as the host gives it.
     */
    protected static UUID id(String name) {
        // This is a version-3 UUID of "OfflinePlayer:" + name, encoded with the platform default
        // charset.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    /**
     * The user of a player, loaded from MongoDB if this server does not hold it.
     */
    protected static User user(Player player) {
        // The flag true lets the lookup load a user this server does not hold.
        return Flash.getInstance().getUserHandler().tryUser(player.getUniqueId(), true);
    }

    /**
     * The user of a player name, loaded from MongoDB if this server does not hold it.
     */
    protected static User user(String name) {
        return Flash.getInstance().getUserHandler().tryUser(id(name), true);
    }

    /**
     * Whether the player was sent a message containing the text.
     */
    protected static boolean got(Player player, String text) {
        return player.getMessages().stream().anyMatch(m -> m.contains(text));
    }

    /**
     * Publishes another server's packet, in the wire format, on the network's channel.
     */
    protected static void pub(int id, JsonObject data) {
        try (Jedis j = lLib.getInstance().getBackendJedisPool().getResource()) {
            // The channel is "Flash:" plus the network name. The data object goes in as its JSON
            // text.
            j.publish("Flash:" + FlashLanguage.NETWORK_NAME.getString(), "{\"id\":" + id + ",\"data\":" + data + "}");
        }
    }

    /**
     * Publishes another server's packet on the network's channel.
     */
    protected static void pub(Packet packet) {
        pub(packet.id(), packet.serialize());
    }

    @AfterAll
    static void stopHost() {
        host.shutdown();
        mongo.shutdownNow();
    }
}

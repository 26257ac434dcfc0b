package dev.fendavia.flash;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;

import standin.Host;

/**
 * Shared test fixture: the stand-in host with Flash enabled against an in-process MongoDB stand-in. Each test class
 * runs in its own JVM (see pom.xml), starts one host and drives it through console lines.
 */
public abstract class HostFixture {

    protected static Host host;
    protected static MongoServer mongo;
    protected static File dir;

    /** Starts the host; settings are config.yml path/value pairs laid over the shipped defaults. */
    protected static Host start(Object... settings) throws Exception {
        mongo = new MongoServer(new MemoryBackend());
        String uri = mongo.bindAndGetConnectionString();
        dir = Files.createTempDirectory("flash").toFile();
        File config = new File(dir, "plugins/Flash/config.yml");
        config.getParentFile().mkdirs();
        try (InputStream in = Flash.class.getResourceAsStream("/config.yml")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(config);
        yml.set("mongo.uri", uri);
        for (int i = 0; i < settings.length; i += 2) yml.set((String) settings[i], settings[i + 1]);
        yml.save(config);
        return restart();
    }

    /** Stops the running host (if any) and starts a new one on the same folder and MongoDB. */
    protected static Host restart() throws Exception {
        if (host != null) host.shutdown();
        host = new Host(dir);
        host.loadPlugin(Flash.class);
        host.enablePlugins();
        return host;
    }

    @AfterAll
    static void stopHost() {
        host.shutdown();
        mongo.shutdownNow();
    }
}

/*
 * Decides at startup whether Redis messaging is used. When the configured flag is on, it takes the
 * Jedis pool from lLib, builds a PidginHandler named "Flash:" plus the network name, and registers
 * all packets through PacketHandler.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.libs.lLib;
import dev.fendavia.libs.pidgin.PidginHandler;

import lombok.Getter;

import org.bukkit.Bukkit;

import redis.clients.jedis.JedisPool;

public class RedisHandler {

    /**
     * Static, and set only as the constructor's last step. Any exception before that step leaves
     * it false, and getJedisPool then returns null.
     */
    private static boolean enabled;
    private JedisPool pool;
    @Getter private PidginHandler pidginHandler;

    public RedisHandler() {
        if (!FlashLanguage.REDIS_USAGE.getBoolean()) {
            Bukkit.getConsoleSender().sendMessage(CC.translate("&fDid not connect to the &bRedis Database&f &aenable&f it in the &econfig.yml&f!"));
            return;
        }

        this.pool = lLib.getInstance().getBackendJedisPool();

        pidginHandler = new PidginHandler("Flash:" + FlashLanguage.NETWORK_NAME.getString(), pool);
        new PacketHandler(pidginHandler);

        enabled = true;
    }

    public JedisPool getJedisPool() {
        if (!enabled) {
            return null;
        }

        return this.pool;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}

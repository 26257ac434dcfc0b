/*
 * Pairs each config.yml path the plugin uses with typed accessors that read or write the plugin's
 * live FileConfiguration.
 */
package dev.fendavia.flash;

import dev.fendavia.flash.util.LocationUtils;

import java.util.List;

import lombok.AllArgsConstructor;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Settings of config.yml. Every accessor reads the live config, so /flash reload takes effect at once.
 */
@AllArgsConstructor
public enum FlashLanguage {

    SERVER_NAME("server-name"),
    NETWORK_NAME("network-name"),
    CACHE_TYPE("cache-type"),
    REDIS_USAGE("redis-usage"),
    TIMEZONE("timezone"),
    MAINTENANCE("maintenance.enabled"),
    MAINTENANCE_RANK("maintenance.rank"),
    JAIL_SERVER("jail.server"),
    JAIL_SPAWN_LOCATION("jail.spawn-location"),
    JAIL_UNBAN_COST("jail.unban-cost"),
    JAIL_ALLOWED_COMMANDS("jail.allowed-commands"),
    JAIL_BREAK_MATERIAL("jail.break-material"),
    EXEMPT_IPS("spoof.exempt-ips"),
    EXCLUSION_LIST("spoof.exclusion-list"),
    RANK_EXISTS("messages.rank-exists"),
    ESSENTIALS_REPORT_SENDER_MESSAGE_RESOLVED("messages.report-sender-resolved"),
    ESSENTIALS_HELPOP_SENDER_MESSAGE_RESOLVED("messages.helpop-sender-resolved");

    private final String path;

    /**
     * Goes through Flash.getInstance() on every call, so no accessor works before onEnable has set
     * the instance.
     */
    private static FileConfiguration config() {
        return Flash.getInstance().getConfig();
    }

    public String getString() {
        return config().getString(this.path);
    }

    public boolean getBoolean() {
        return config().getBoolean(this.path);
    }

    /**
     * Bukkit returns 0 for a missing or non-numeric path, and getBoolean returns false, so an
     * absent setting reads as zero or off.
     */
    public int getInt() {
        return config().getInt(this.path);
    }

    public List<String> getStringList() {
        return config().getStringList(this.path);
    }

    public Location getLocation() {
        String value = this.getString();
        // An absent path gives null instead of being handed to LocationUtils.
        return value == null ? null : LocationUtils.deserializeString(value);
    }

    /**
     * Changes the live value and writes config.yml.
     */
    public void update(Object value) {
        // saveConfig writes every in-memory value back to the file, not just this path.
        config().set(this.path, value);
        Flash.getInstance().saveConfig();
    }

}

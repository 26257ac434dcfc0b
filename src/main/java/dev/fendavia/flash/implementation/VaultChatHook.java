/*
 * Serves Vault's Chat API from Flash ranks. Player queries turn a name into a UUID through the
 * user cache, load that User and read its active rank. Group queries look the name up directly in
 * the rank handler. Every setter is empty, so writes through Vault change nothing. Only prefix,
 * suffix and the integer and double info calls return rank data; the boolean and string info calls
 * return fixed values.
 */
package dev.fendavia.flash.implementation;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;

import java.util.UUID;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

public class VaultChatHook extends Chat {

    public VaultChatHook(Permission perms) {
        super(perms);
    }

    @Override
    public String getName() {
        return "Flash";
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only while the plugin's Vault handler holds a non-null Chat instance.
        return Flash.getInstance().getVaultHandler().getChat() != null;
    }

    @Override
    public String getPlayerPrefix(String world, String playerName) {
        // Player lookups resolve the given name through getUser and read the active rank; group
        // lookups read the rank of that name.
        return getUser(playerName).getActiveRank().getPrefix();
    }

    /**
     * Empty body, so the player prefix comes only from the active rank.
     */
    @Override
    public void setPlayerPrefix(String world, String playerName, String value) {

    }

    @Override
    public String getPlayerSuffix(String world, String playerName) {
        return getUser(playerName).getActiveRank().getSuffix();
    }

    @Override
    public void setPlayerSuffix(String world, String playerName, String value) {

    }

    @Override
    public String getGroupPrefix(String world, String group) {
        Rank rank = Flash.getInstance().getRankHandler().getRank(group);
        return rank == null ? null : rank.getPrefix();
    }

    @Override
    public void setGroupPrefix(String world, String group, String value) {

    }

    @Override
    public String getGroupSuffix(String world, String group) {
        Rank rank = Flash.getInstance().getRankHandler().getRank(group);
        return rank == null ? null : rank.getSuffix();
    }

    @Override
    public void setGroupSuffix(String world, String group, String value) {

    }

    /**
     * Returns the active rank's weight whatever node is asked for, and never uses defaultValue.
     */
    @Override
    public int getPlayerInfoInteger(String world, String playerName, String node, int defaultValue) {
        return getUser(playerName).getActiveRank().getWeight();
    }

    @Override
    public void setPlayerInfoInteger(String world, String playerName, String node, int value) {

    }

    @Override
    public int getGroupInfoInteger(String world, String group, String node, int defaultValue) {
        // An unknown group name makes getRank return null, and then the caller's defaultValue
        // comes back instead of a weight.
        Rank rank = Flash.getInstance().getRankHandler().getRank(group);
        return rank == null ? defaultValue : rank.getWeight();
    }

    @Override
    public void setGroupInfoInteger(String world, String group, String node, int value) {

    }

    @Override
    public double getPlayerInfoDouble(String world, String playerName, String node, double defaultValue) {
        // The int weight is widened to double, so a weight of 10 is returned as 10.0.
        return getUser(playerName).getActiveRank().getWeight();
    }

    @Override
    public void setPlayerInfoDouble(String world, String playerName, String node, double value) {

    }

    @Override
    public double getGroupInfoDouble(String world, String group, String node, double defaultValue) {
        Rank rank = Flash.getInstance().getRankHandler().getRank(group);
        return rank == null ? defaultValue : rank.getWeight();
    }

    @Override
    public void setGroupInfoDouble(String world, String group, String node, double value) {

    }

    /**
     * Returns false for every node and ignores defaultValue.
     */
    @Override
    public boolean getPlayerInfoBoolean(String world, String playerName, String node, boolean defaultValue) {
        return false;
    }

    @Override
    public void setPlayerInfoBoolean(String world, String playerName, String node, boolean value) {

    }

    @Override
    public boolean getGroupInfoBoolean(String world, String group, String node, boolean defaultValue) {
        return false;
    }

    @Override
    public void setGroupInfoBoolean(String world, String group, String node, boolean value) {

    }

    /**
     * Returns null for every node and ignores defaultValue.
     */
    @Override
    public String getPlayerInfoString(String world, String playerName, String node, String defaultValue) {
        return null;
    }

    @Override
    public void setPlayerInfoString(String world, String playerName, String node, String value) {

    }

    @Override
    public String getGroupInfoString(String world, String group, String node, String defaultValue) {
        return null;
    }

    @Override
    public void setGroupInfoString(String world, String group, String node, String value) {

    }

    /**
     * Resolves the name through the user cache, then hands that UUID to the user handler with the
     * flag set to true. All player-facing queries above go through this method.
     */
    public User getUser(final String name) {
        final UUID uuid = Flash.getInstance().getCacheHandler().getUserCache().getUUID(name);
        return Flash.getInstance().getUserHandler().getUser(uuid, true);
    }

}

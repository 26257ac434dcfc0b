/*
 * Answers Vault permission and group queries from ranks and users. A player name becomes a UUID
 * through the user cache, then a user from memory or Mongo. Node checks defer to the user. The
 * primary group is the active rank, and the group list starts with it, followed by the ranks of
 * active grants. Names the cache does not know fall back to the default rank, or to false for node
 * checks.
 */
package dev.fendavia.flash.implementation;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

/**
 * Vault permission provider: a group is a rank, a player's groups are the ranks of their active
 * grants, and node checks go through the user's own permission resolution.
 */
public class VaultPermissionHook extends Permission {

    @Override
    public String getName() {
        return "Flash";
    }

    @Override
    public boolean isEnabled() {
        // Enabled only once the Vault handler holds a permission provider.
        return Flash.getInstance().getVaultHandler().getPermission() != null;
    }

    @Override
    public boolean hasSuperPermsCompat() {
        return true;
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        User user = getUser(player);
        return user != null && user.hasPermission(permission);
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        User user = getUser(player);
        // Unknown names get the default rank's name; getDefaultRank may create and save that rank.
        return (user == null ? Flash.getInstance().getRankHandler().getDefaultRank() : user.getActiveRank()).getName();
    }

    @Override
    public String[] getPlayerGroups(String world, String player) {
        User user = getUser(player);
        // Unknown names get a one-element array holding the default group.
        if (user == null) return new String[]{getPrimaryGroup(world, player)};

        Set<String> groups = new LinkedHashSet<>();
        // LinkedHashSet keeps the active rank first and drops repeats: an active Vip rank plus a
        // Vip grant gives one entry.
        groups.add(user.getActiveRank().getName());
        for (Grant grant : user.getActiveGrants()) {
            if (grant.getRank() != null) groups.add(grant.getRank().getName());
        }
        return groups.toArray(new String[0]);
    }

    @Override
    public String[] getGroups() {
        // Names come in descending weight order.
        return Flash.getInstance().getRankHandler().getSortedRanks().stream().map(Rank::getName).toArray(String[]::new);
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    /**
     * Resolves the name through the user cache; null for an unknown player.
     */
    private User getUser(String name) {
        UUID uuid = name == null ? null : Flash.getInstance().getCacheHandler().getUserCache().getUUID(name);
        // With load=true, an offline player's document is read from Mongo on every call, on
        // whatever thread Vault calls from.
        return uuid == null ? null : Flash.getInstance().getUserHandler().getUser(uuid, true);
    }
}

// Stand-in for Vault: the permission service a plug-in provides and others find through the ServicesManager.
package net.milkbowl.vault.permission;

public abstract class Permission {

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract boolean hasSuperPermsCompat();

    public abstract boolean playerHas(String world, String player, String permission);

    public abstract String getPrimaryGroup(String world, String player);

    public abstract String[] getPlayerGroups(String world, String player);

    public abstract String[] getGroups();

    public abstract boolean hasGroupSupport();
}

// Stand-in for the Paper/Bukkit API: a player head's owner or profile (skin texture).
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private String owner;
    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    @Override
    protected Object[] key() { return new Object[]{super.key(), owner, profile}; }
}

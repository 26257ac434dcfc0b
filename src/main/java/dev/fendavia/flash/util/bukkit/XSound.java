/*
 * Constants named exactly like Sound constants, resolved by that name.
 */
package dev.fendavia.flash.util.bukkit;

import org.bukkit.Sound;

public enum XSound {

    ENTITY_PLAYER_LEVELUP;

    public Sound parseSound() {
        return Sound.valueOf(this.name());
    }
}

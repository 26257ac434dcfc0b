// Stand-in for the Paper/Bukkit API: a few sounds.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK }

/*
 * Gives every ChatColor a ColorSet holding a wool data value, built once when the class loads.
 */
package dev.fendavia.flash.util.bukkit;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.bukkit.ChatColor;

public class ColorUtil {

    // Legacy wool dye values for every chat colour code 0-f; formatting codes map to white.
    private static final int[] WOOL = {15, 11, 13, 9, 14, 10, 1, 8, 7, 11, 5, 3, 14, 2, 4, 0};

    public static final Map<ChatColor, ColorSet> COLOR_MAP = new HashMap<>();

    static {
        for (ChatColor color : ChatColor.values()) {
            // Position of the colour's code character among the hex digits; formatting codes such
            // as bold are not found, give -1 and get 0.
            int index = "0123456789abcdef".indexOf(Character.toLowerCase(color.getChar()));
            COLOR_MAP.put(color, new ColorSet(index < 0 ? 0 : WOOL[index]));
        }
    }

    @Getter
    @AllArgsConstructor
    public static class ColorSet {
        private final int woolData;
    }
}

/*
 * Chat-colour text helpers: preset colour and divider strings, '&' code translation with optional
 * placeholder pairs, colour removal, and a storable '&' form of coloured text.
 */
package dev.fendavia.flash.util.bukkit;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class CC {

    public static final String GOLD = ChatColor.GOLD.toString();
    public static final String GRAY = ChatColor.GRAY.toString();
    public static final String RED = ChatColor.RED.toString();
    public static final String RESET = ChatColor.RESET.toString();
    public static final String STRIKE_THROUGH = ChatColor.STRIKETHROUGH.toString();

    /**
     * Gray struck-through dashes drawn as a solid line; the three bars differ only in length: 53,
     * 30 and 20 dashes.
     */
    public static final String CHAT_BAR = GRAY + STRIKE_THROUGH + "-".repeat(53);
    public static final String MENU_BAR = GRAY + STRIKE_THROUGH + "-".repeat(30);
    public static final String SB_BAR = GRAY + STRIKE_THROUGH + "-".repeat(20);

    public static final String UNICODE_ARROW_RIGHT = "\u2192";
    public static final String UNICODE_ARROWS_RIGHT = "\u00BB";
    public static final String UNICODE_VERTICAL_BAR = "\u2503";

    // '&' codes to colours; unknown codes stay as typed, so translating twice changes nothing.
    public static String translate(String text) {
        // Null gives an empty string here, while replace, stripColor, serialize and deserialize
        // return null for null.
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    // Replaces each key with its value (pairs: key, value, ...), then translates.
    public static String translate(String text, Object... pairs) {
        // Placeholders are filled before translating, so '&' codes inside the values are coloured
        // too.
        return translate(replace(text, pairs));
    }

    public static List<String> translate(List<String> lines) {
        return lines.stream().map(CC::translate).collect(Collectors.toList());
    }

    static String replace(String text, Object... pairs) {
        if (text == null) return null;
        // Pairs apply in order and a lone trailing key is ignored; translate("Hi %p%", "%p%",
        // "Bob") gives "Hi Bob".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        return text;
    }

    // Removes both '§' and '&' colour codes.
    public static String stripColor(String text) {
        return text == null ? null : ChatColor.stripColor(translate(text));
    }

    // Stored form of coloured text ('§' codes written as '&'); deserialize turns it back.
    public static String serialize(String text) {
        return text == null ? null : text.replace('\u00A7', '&');
    }

    public static String deserialize(String text) {
        return text == null ? null : translate(text);
    }
}

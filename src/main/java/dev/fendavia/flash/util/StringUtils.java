/*
 * Joins a collection's items with a separator, each through String.valueOf, so null items appear
 * as "null".
 */
package dev.fendavia.flash.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtils {

    // A null collection joins to "".
    public static String join(Collection<?> items, String separator) {
        if (items == null) return "";
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}

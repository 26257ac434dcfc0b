/*
 * Prints a list of lines to a command sender one page at a time, repeating the header on each
 * page.
 */
package dev.fendavia.flash.util;

import dev.fendavia.flash.util.bukkit.CC;

import java.util.List;

import lombok.AllArgsConstructor;
import org.bukkit.command.CommandSender;

// Chat output split into pages: the header, then the entries of one page.
@AllArgsConstructor
public class PagedItem {

    private final List<String> entries;
    private final List<String> header;
    private final int perPage;

    public void send(CommandSender sender, int page) {
        // Ceiling division: 23 entries at 10 per page give 3 pages; an empty list still counts as
        // 1.
        int pages = Math.max(1, (entries.size() + perPage - 1) / perPage);
        // Clamped into 1..pages, so page 9 of 3 shows page 3.
        int current = Math.min(Math.max(page, 1), pages);

        header.forEach(line -> sender.sendMessage(CC.translate(line)));
        entries.subList((current - 1) * perPage, Math.min(entries.size(), current * perPage))
                .forEach(line -> sender.sendMessage(CC.translate(line)));
    }
}

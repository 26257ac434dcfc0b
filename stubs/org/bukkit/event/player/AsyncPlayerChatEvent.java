// Stand-in for the Paper/Bukkit API: a chat line (format gets display name and message).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

import java.util.Set;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    /**
     * Fixed here, as is the message; Bukkit's setFormat and setMessage change both.
     */
    private final String format = "<%1$s> %2$s";
    private final Set<Player> recipients;
    private boolean cancelled;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who, async);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() { return message; }
    public String getFormat() { return format; }
    public Set<Player> getRecipients() { return recipients; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for the Paper/Bukkit API: builds conversations with shared settings.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
    private final Plugin plugin;
    private Prompt first;
    private boolean echo = true;

    public ConversationFactory(Plugin plugin) { this.plugin = plugin; }

    public ConversationFactory withFirstPrompt(Prompt prompt) { first = prompt; return this; }
    public ConversationFactory withLocalEcho(boolean echo) { this.echo = echo; return this; }

    public Conversation buildConversation(Conversable forWhom) {
        Conversation c = new Conversation(plugin, forWhom, first);
        c.localEcho = echo;
        return c;
    }
}

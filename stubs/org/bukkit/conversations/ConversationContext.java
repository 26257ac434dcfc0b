// Stand-in for the Paper/Bukkit API: what the prompts of a conversation share.
package org.bukkit.conversations;

public class ConversationContext {
    private final Conversable forWhom;

    public ConversationContext(Conversable forWhom) { this.forWhom = forWhom; }

    public Conversable getForWhom() { return forWhom; }
}

// Stand-in for the Paper/Bukkit API: prompts fed by the player's chat lines.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class Conversation {
    private final Prompt first;
    private final ConversationContext context;
    private Prompt current;
    private boolean ended;
    boolean localEcho = true;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt first) {
        this.first = first;
        this.context = new ConversationContext(forWhom);
    }

    public Conversable getForWhom() { return context.getForWhom(); }

    public void begin() {
        // An ended conversation never restarts here; Bukkit's begin starts any conversation
        // without a current prompt again.
        if (current != null || ended) return;
        current = first;
        getForWhom().beginConversation(this);
        outputNextPrompt();
    }

    public void acceptInput(String input) {
        if (current == null) return;
        if (localEcho) getForWhom().sendRawMessage(input);
        current = current.acceptInput(context, input);
        outputNextPrompt();
    }

    public void outputNextPrompt() {
        while (current != null) {
            getForWhom().sendRawMessage(current.getPromptText(context));
            if (current.blocksForInput(context)) return;
            current = current.acceptInput(context, null);
        }
        abandon();
    }

    public void abandon() {
        if (ended) return;
        ended = true;
        current = null;
        getForWhom().abandonConversation(this);
    }
}

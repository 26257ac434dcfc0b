// Stand-in for the Paper/Bukkit API: a prompt that waits for any text.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
    @Override
    public boolean blocksForInput(ConversationContext context) { return true; }
}

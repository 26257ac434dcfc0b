// Stand-in for the Paper/Bukkit API: something that can hold a conversation.
package org.bukkit.conversations;

public interface Conversable {
    boolean beginConversation(Conversation conversation);
    void abandonConversation(Conversation conversation);
    void sendRawMessage(String message);
}

package dev.fendavia.flash.util.bukkit;

import java.util.function.BiFunction;

import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

// One-question chat conversations: an answer ends it and then runs the handler; typing "cancel" ends it without the handler.
public class ConversationBuilder {

    private final Player player;
    private final ConversationFactory factory;
    /**
     * Stays null until stringPrompt is called, so build needs stringPrompt first.
     */
    private Prompt prompt;
    private boolean echo = true;

    public ConversationBuilder(Player player, ConversationFactory factory) {
        this.player = player;
        this.factory = factory;
    }

    public ConversationBuilder stringPrompt(String text, BiFunction<ConversationContext, String, Prompt> handler) {
        this.prompt = new StringPrompt() {
            @Override
            public String getPromptText(ConversationContext context) {
                return text;
            }

            @Override
            public Prompt acceptInput(ConversationContext context, String input) {
                // "cancel" in any case, with surrounding spaces, ends the conversation without
                // running the handler.
                if (input == null || input.trim().equalsIgnoreCase("cancel")) {
                    context.getForWhom().sendRawMessage(CC.translate("&cYou have cancelled this process."));
                    return Prompt.END_OF_CONVERSATION;
                }
                // Next tick, once the conversation has ended, so the messages the handler sends arrive.
                Tasks.run(() -> handler.apply(context, input));
                // Whatever Prompt the handler returns is ignored: the conversation always ends
                // after one answer.
                return Prompt.END_OF_CONVERSATION;
            }
        };
        return this;
    }

    // Both prompt kinds advertise "cancel", so both honour it.
    public ConversationBuilder closeableStringPrompt(String text, BiFunction<ConversationContext, String, Prompt> handler) {
        return this.stringPrompt(text, handler);
    }

    /**
     * With echo on, the player's answer is shown back to them.
     */
    public ConversationBuilder echo(boolean echo) {
        this.echo = echo;
        return this;
    }

    public Conversation build() {
        // Echo is on unless echo(false) was called.
        return factory.withFirstPrompt(prompt).withLocalEcho(echo).buildConversation(player);
    }
}

// Stand-in for Aikar's command framework: who ran a command.
package co.aikar.commands;

public interface CommandIssuer {

    <T> T getIssuer();

    /** Sends the message with '&' colour codes translated. */
    void sendMessage(String message);
}

// Stand-in for Aikar's command framework: a wrong argument, reported to the sender with the usage line.
package co.aikar.commands;

public class InvalidCommandArgument extends Exception {

    private final boolean showSyntax;

    public InvalidCommandArgument(String message) {
        this(message, true);
    }

    public InvalidCommandArgument(String message, boolean showSyntax) {
        super(message);
        this.showSyntax = showSyntax;
    }

    public boolean showSyntax() {
        return showSyntax;
    }
}

// Stand-in for Aikar's command framework: one line of command help.
package co.aikar.commands;

public class HelpEntry {

    private final String command, parameterSyntax, description;

    HelpEntry(String command, String parameterSyntax, String description) {
        this.command = command;
        this.parameterSyntax = parameterSyntax;
        this.description = description;
    }

    public String getCommand() {
        return command;
    }

    public String getParameterSyntax() {
        return parameterSyntax;
    }

    public String getDescription() {
        return description;
    }
}

// Stand-in for Aikar's command framework: what a context resolver sees while resolving one parameter.
package co.aikar.commands;

import java.util.List;

public class BukkitCommandExecutionContext {

    private final List<String> args;

    BukkitCommandExecutionContext(List<String> args) {
        this.args = args;
    }

    /** Takes the next argument (resolvers run only while one is left). */
    public String popFirstArg() {
        // Throws on an empty list in this stub, where ACF returns null.
        return args.remove(0);
    }
}

// Stand-in for Aikar's command framework: registers annotated BaseCommand classes as Bukkit commands.
package co.aikar.commands;

import co.aikar.commands.annotation.*;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.bukkit.contexts.OnlinePlayer;
import co.aikar.commands.contexts.ContextResolver;

import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PaperCommandManager {

    private final Plugin plugin;
    private final CommandContexts contexts = new CommandContexts();
    private final Map<String, Root> roots = new HashMap<>();

    public PaperCommandManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public CommandContexts getCommandContexts() {
        return contexts;
    }

    /** Class @CommandAlias names one root for the class's methods; a method's own @CommandAlias makes it a root too. */
    public void registerCommand(BaseCommand command) {
        CommandAlias classAlias = command.getClass().getAnnotation(CommandAlias.class);
        for (Method method : command.getClass().getDeclaredMethods()) {
            CommandAlias own = method.getAnnotation(CommandAlias.class);
            boolean handler = method.isAnnotationPresent(Subcommand.class) || method.isAnnotationPresent(Default.class)
                    || method.isAnnotationPresent(HelpCommand.class);
            if (own != null) root(own.value()).handlers.add(new Handler(command, method, true));
            if (handler && classAlias != null) root(classAlias.value()).handlers.add(new Handler(command, method, false));
        }
    }

    private Root root(String aliases) {
        String[] names = aliases.toLowerCase().split("\\|");
        return roots.computeIfAbsent(names[0], name -> {
            Root root = new Root(name, new ArrayList<>(Arrays.asList(names).subList(1, names.length)));
            Bukkit.getCommandMap().register(plugin.getName().toLowerCase(), root);
            return root;
        });
    }

    /**
     * Root adds no tab completion, whereas Aikar's framework completes sub-command names and
     * parameters.
     */
    private class Root extends Command {

        final List<Handler> handlers = new ArrayList<>();

        Root(String name, List<String> aliases) {
            super(name, "", "/" + name, aliases);
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // The sub-command matching the most leading words wins, otherwise the first @Default (or @HelpCommand).
            Handler best = null;
            int words = 0;
            for (Handler handler : handlers) {
                int matched = handler.match(args);
                if (matched > words) {
                    best = handler;
                    words = matched;
                }
            }
            if (best == null) best = handlers.stream().filter(handler -> handler.isDefault).findFirst().orElse(null);
            if (best == null) {
                sender.sendMessage(ChatColor.RED + "Unknown command.");
                return true;
            }
            best.run(sender, label, new ArrayList<>(Arrays.asList(args).subList(words, args.length)), this);
            return true;
        }

        List<HelpEntry> helpEntries(CommandSender sender) {
            List<HelpEntry> entries = new ArrayList<>();
            for (Handler handler : handlers) {
                if (handler.path == null || !handler.permitted(sender)) continue;
                Description description = handler.method.getAnnotation(Description.class);
                entries.add(new HelpEntry(getName() + " " + handler.pathText(), handler.syntax(),
                        description == null ? "" : description.value()));
            }
            entries.sort(Comparator.comparing(HelpEntry::getCommand));
            return entries;
        }
    }

    private class Handler {

        final BaseCommand instance;
        final Method method;
        final String[][] path;
        final boolean isDefault;

        Handler(BaseCommand instance, Method method, boolean ownRoot) {
            this.instance = instance;
            this.method = method;
            method.setAccessible(true);
            Subcommand sub = method.getAnnotation(Subcommand.class);
            this.path = sub == null || ownRoot ? null : Arrays.stream(sub.value().toLowerCase().split(" "))
                    .map(word -> word.split("\\|")).toArray(String[][]::new);
            this.isDefault = ownRoot || method.isAnnotationPresent(Default.class) || method.isAnnotationPresent(HelpCommand.class);
        }

        /** Number of path words the leading arguments match, 0 when they do not all match. */
        int match(String[] args) {
            if (path == null || args.length < path.length) return 0;
            for (int i = 0; i < path.length; i++) {
                if (!Arrays.asList(path[i]).contains(args[i].toLowerCase())) return 0;
            }
            return path.length;
        }

        /** The class's and the method's @CommandPermission ("op": the sender must be op); the console may do all. */
        boolean permitted(CommandSender sender) {
            if (sender instanceof ConsoleCommandSender) return true;
            for (CommandPermission permission : new CommandPermission[]{instance.getClass().getAnnotation(CommandPermission.class),
                    method.getAnnotation(CommandPermission.class)}) {
                // The whole value is checked as one node here, whereas Aikar's framework splits a
                // comma-separated value into several permissions that must all be held.
                if (permission != null && (permission.value().equals("op") ? !sender.isOp() : !sender.hasPermission(permission.value()))) return false;
            }
            return true;
        }

        String pathText() {
            return path == null ? "" : String.join(" ", Arrays.stream(path).map(word -> word[0]).toArray(String[]::new));
        }

        String syntax() {
            List<String> parts = new ArrayList<>();
            Parameter[] params = method.getParameters();
            for (int i = 0; i < params.length; i++) {
                if (issuer(params, i) || params[i].getType() == CommandHelp.class) continue;
                String text = params[i].getAnnotation(Name.class).value();
                parts.add(params[i].isAnnotationPresent(Optional.class) ? "[" + text + "]" : "<" + text + ">");
            }
            return String.join(" ", parts);
        }

        boolean issuer(Parameter[] params, int i) {
            return i == 0 && CommandSender.class.isAssignableFrom(params[0].getType());
        }

        void run(CommandSender sender, String label, List<String> args, Root root) {
            if (!permitted(sender)) {
                sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
                return;
            }
            Parameter[] params = method.getParameters();
            Object[] values = new Object[params.length];
            try {
                for (int i = 0; i < params.length; i++) values[i] = resolve(sender, params, i, args, root);
            } catch (InvalidCommandArgument e) {
                if (e.getMessage() != null) sender.sendMessage(ChatColor.RED + "Error: " + e.getMessage());
                if (e.showSyntax()) {
                    String usage = ("/" + label + " " + pathText() + " " + syntax()).replaceAll(" +", " ").trim();
                    sender.sendMessage(ChatColor.RED + "Usage: " + usage);
                }
                return;
            }
            try {
                method.invoke(instance, values);
            } catch (ReflectiveOperationException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Error running /" + label, e.getCause() == null ? e : e.getCause());
                sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command.");
            }
        }

        Object resolve(CommandSender sender, Parameter[] params, int i, List<String> args, Root root) throws InvalidCommandArgument {
            Parameter param = params[i];
            Class<?> type = param.getType();
            if (issuer(params, i)) {
                if (!type.isInstance(sender)) throw new InvalidCommandArgument("This command can only be used by players.", false);
                return sender;
            }
            if (type == CommandHelp.class) {
                int page = !args.isEmpty() && args.get(0).matches("\\d{1,6}") ? Integer.parseInt(args.remove(0)) : 1;
                return new CommandHelp(sender, Math.max(page, 1), root.helpEntries(sender));
            }
            // Only reference-typed parameters are @Optional: left out, they are null.
            if (args.isEmpty()) {
                // A parameter's own @Default value is never used here, so a left-out argument
                // fails unless @Optional, whereas Aikar's framework fills it from that @Default.
                if (!param.isAnnotationPresent(Optional.class)) throw new InvalidCommandArgument(null);
                return null;
            }
            ContextResolver<?, BukkitCommandExecutionContext> resolver = contexts.get(type);
            if (resolver != null) return resolver.getContext(new BukkitCommandExecutionContext(args));
            if (type == String.class) {
                if (i < params.length - 1 || param.isAnnotationPresent(Single.class)) return args.remove(0);
                String rest = String.join(" ", args);
                args.clear();
                return rest;
            }
            String arg = args.remove(0);
            try {
                if (type == int.class) return Integer.parseInt(arg);
                if (type == double.class) return Double.parseDouble(arg);
            } catch (NumberFormatException e) {
                throw new InvalidCommandArgument("'" + arg + "' is not a valid number.");
            }
            if (type == OnlinePlayer.class) {
                Player player = Bukkit.getPlayerExact(arg);
                if (player == null) throw new InvalidCommandArgument("No player matching " + arg + " is online.", false);
                return new OnlinePlayer(player);
            }
            // Any type other than String, int, double and OnlinePlayer fails here unless a
            // resolver is registered, whereas Aikar's framework resolves further types itself,
            // among them long, boolean and enums.
            throw new IllegalStateException("No context resolver for " + type.getName());
        }
    }
}

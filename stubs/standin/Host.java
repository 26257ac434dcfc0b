// Stand-in for the Paper server (host): players, worlds, plug-ins, ticks and the console lines of DESIGN "The start".
package standin;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.*;

public class Host implements Server {
    private static final List<String> PLAYER_LINES = List.of("quit", "as", "chat", "click", "setslot", "give", "op", "break", "papi", "vault");
    private final File dir;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager services = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final CommandMap commandMap = new CommandMap();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    private final Map<Player, String> shown = new ConcurrentHashMap<>();
    private final StringBuffer printed = new StringBuffer();
    /**
     * The primary thread is whichever thread last called line, join, tick, enablePlugins or
     * disablePlugins, whereas on Paper the server thread is fixed.
     */
    private volatile Thread mainThread = Thread.currentThread();
    private volatile boolean running = true, builtins, echo, whitelist;

    // The console: op, has every permission; its messages are recorded.
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            consoleMessages.add(message);
            print("[CONSOLE] " + ChatColor.stripColor(message));
        }

        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
        public boolean hasPermission(String node) { return true; }
    };

    public Host(File dir) {
        this.dir = dir;
        Bukkit.setServer(this);
        world("world");
    }

    // ---- plug-ins: the built-in stand-ins first, then plugins/*.jar
    public void loadPlugins() throws IOException {
        loadBuiltins();
        File[] jars = new File(dir, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader());
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                load(in, loader);
            }
        }
    }

    // A plug-in on the class path (tests): plugin.yml comes from its class loader.
    public JavaPlugin loadPlugin(Class<? extends JavaPlugin> main) throws IOException {
        loadBuiltins();
        try (InputStream in = main.getClassLoader().getResourceAsStream("plugin.yml")) {
            return load(in, main.getClassLoader());
        }
    }

    private JavaPlugin load(InputStream pluginYml, ClassLoader loader) {
        Map<String, Object> yml = new Yaml().load(pluginYml);
        // Only name and main are read from plugin.yml, and depend, softdepend and loadbefore are
        // ignored, so plug-ins load and enable in list order rather than in Paper's dependency
        // order.
        return load((String) yml.get("name"), (String) yml.get("main"), loader);
    }

    private void loadBuiltins() {
        if (builtins) return;
        builtins = true;
        ClassLoader cl = Host.class.getClassLoader();
        if (cl.getResource("me/clip/placeholderapi/PlaceholderAPIPlugin.class") != null) load("PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin", cl);
        if (cl.getResource("dev/fendavia/samurai/Samurai.class") != null) load("Samurai", "dev.fendavia.samurai.Samurai", cl);
        if (new File(dir, "plugins/LuckPerms").isDirectory()) load("LuckPerms", "standin.luckperms.LuckPermsPlugin", cl);
    }

    private JavaPlugin load(String name, String main, ClassLoader loader) {
        try {
            JavaPlugin p = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            p.init(this, name, new File(dir, "plugins/" + name), loader);
            pluginManager.addPlugin(p);
            return p;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    public void enablePlugins() {
        mainThread = Thread.currentThread();
        for (Plugin p : pluginManager.getPlugins()) pluginManager.enablePlugin(p);
        settle();
    }

    public void disablePlugins() {
        mainThread = Thread.currentThread();
        List<Plugin> all = Arrays.asList(pluginManager.getPlugins());
        Collections.reverse(all);
        for (Plugin p : all) if (p.isEnabled()) pluginManager.disablePlugin(p);
    }

    public boolean isRunning() { return running; }

    public void shutdown() {
        if (!running) return;
        running = false;
        disablePlugins();
        players.forEach(p -> p.kickPlayer("Server closed"));
    }

    // ---- console lines, run on the calling thread; returns what they printed
    public String line(String line) {
        mainThread = Thread.currentThread();
        printed.setLength(0);
        String[] a = line.trim().split(" +", 3), w = line.trim().split(" +");
        String rest = a.length > 2 ? a[2] : "";
        Player p = a.length > 1 ? player(a[1]) : null;
        try {
            if (a[0].equals("join")) join(a[1], a.length > 2 ? rest : "127.0.0.1");
            else if (a[0].equals("stop")) shutdown();
            else if (a[0].equals("whitelist")) print("Turned " + ((whitelist = a[1].equals("on")) ? "on" : "off") + " the whitelist");
            else if (a[0].equals("setblock")) world(w[1]).getBlockAt(num(w[2]), num(w[3]), num(w[4])).setType(material(w[5]));
            else if (!PLAYER_LINES.contains(a[0])) dispatchCommand(console, line.trim());
            else if (p == null) print("No player " + (a.length > 1 ? a[1] : "") + " online.");
            else if (a[0].equals("quit")) quit(p);
            else if (a[0].equals("as")) chat(p, rest.startsWith("/") ? rest : "/" + rest);
            else if (a[0].equals("chat")) chat(p, rest);
            else if (a[0].equals("op")) p.setOp(true);
            else if (a[0].equals("give")) p.getInventory().setItemInMainHand(new ItemStack(material(w[2]), w.length > 3 ? num(w[3]) : 1));
            else if (a[0].equals("break")) breakBlock(p, p.getWorld().getBlockAt(num(w[2]), num(w[3]), num(w[4])));
            else if (a[0].equals("papi")) print("[PAPI] " + PlaceholderAPI.setPlaceholders(p, rest).replace('\u00A7', '&'));
            else if (a[0].equals("vault")) vault(p, w.length > 2 ? w[2] : null);
            else if (p.getOpenInventory().getTopInventory() instanceof CraftingInventory) print("[" + p.getName() + "] has no open inventory.");
            else if (a[0].equals("click"))
                pluginManager.callEvent(new InventoryClickEvent(p.getOpenInventory(), num(w[2]), ClickType.valueOf(w.length > 3 ? w[3].toUpperCase() : "LEFT")));
            else p.getOpenInventory().setItem(num(w[2]), new ItemStack(material(w[3]), w.length > 4 ? num(w[4]) : 1));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Bad line '" + line + "': " + e);
        }
        settle();
        return printed.toString();
    }

    private static int num(String s) { return Integer.parseInt(s); }

    private static Material material(String name) {
        return Optional.ofNullable(Material.matchMaterial(name)).orElseThrow(() -> new IllegalArgumentException("unknown material " + name));
    }

    private void breakBlock(Player p, Block block) {
        BlockBreakEvent e = new BlockBreakEvent(block, p);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) block.setType(Material.AIR);
    }

    // Asks Vault as another plug-in would.
    private void vault(Player p, String node) {
        Chat chat = services.load(Chat.class);
        Permission perms = services.load(Permission.class);
        String w = p.getWorld().getName(), n = p.getName();
        print(chat == null || perms == null ? "[VAULT] no Chat or Permission provider" : ("[VAULT] prefix=" + chat.getPlayerPrefix(w, n) + " suffix="
                + chat.getPlayerSuffix(w, n) + " group=" + perms.getPrimaryGroup(w, n) + (node == null ? "" : " " + node + "=" + perms.playerHas(w, n, node))).replace('\u00A7', '&'));
    }

    // ---- players
    public Player join(String name, String ip) {
        // The whitelist flag is never checked, so anyone can join, whereas Paper refuses players
        // who are not on the whitelist while it is on.
        mainThread = Thread.currentThread();
        if (player(name) != null) player(name).kickPlayer("You logged in from another location");
        InetSocketAddress address = new InetSocketAddress(ip, 25565);
        Player p = new Player(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), address, getWorld("world").getSpawnLocation());
        players.add(p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00A7e" + name + " joined the game");
        pluginManager.callEvent(e);
        print(ChatColor.stripColor(e.getJoinMessage()));
        settle();
        return p;
    }

    public void quit(String name) { quit(player(name)); }

    // The player is still online while PlayerQuitEvent runs, as on a real server.
    public void quit(Player p) {
        if (!players.contains(p)) return;
        p.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p);
        shown.remove(p);
        print(p.getName() + " left the game");
    }

    public Player player(String name) { return getPlayerExact(name); }

    // A player's chat line: a command when it starts with '/', else conversation input or a chat event.
    public void chat(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) dispatchCommand(p, text.substring(1));
        } else if (p.isConversing()) p.acceptConversationInput(text);
        else {
            // Called from a console line on the main thread, this event is synchronous here,
            // whereas Paper fires player chat asynchronously off the main thread.
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(!isPrimaryThread(), p, text, new LinkedHashSet<>(players));
            pluginManager.callEvent(e);
            if (e.isCancelled()) return;
            String message = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
            console.sendMessage(message);
            e.getRecipients().forEach(r -> r.sendMessage(message));
        }
    }

    // ---- time
    public void tick(int n) {
        // Ticks pass only when tick or settle is called, whereas Paper advances them itself,
        // twenty per second.
        mainThread = Thread.currentThread();
        for (int i = 0; i < n; i++) {
            scheduler.heartbeat();
            showInventories();
        }
    }

    // Runs ticks until no task is due now and no async task runs (about 5 s at most).
    public void settle() {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; LockSupport.parkNanos(1_000_000)) {
            if (scheduler.hasDueNow()) tick(1);
            else if (!scheduler.isRunningAsync()) break;
        }
        showInventories();
    }

    // ---- output
    public void setEcho(boolean echo) { this.echo = echo; }

    public void print(String text) {
        printed.append(text).append('\n');
        if (echo) System.out.println(text);
    }

    public List<String> getConsoleMessages() { return consoleMessages; }

    // Prints each player's open view (title, non-empty slots) when it opened, changed or closed since the last look.
    public synchronized void showInventories() {
        for (Player p : players) {
            InventoryView v = p.getOpenInventory().getTopInventory() instanceof CraftingInventory ? null : p.getOpenInventory();
            StringBuilder b = new StringBuilder(v == null ? "" : "[" + p.getName() + "] inventory \"" + ChatColor.stripColor(v.getTitle()) + "\"");
            for (int i = 0; v != null && i < v.getTopInventory().getSize(); i++) {
                ItemStack item = v.getTopInventory().getItem(i);
                if (item == null) continue;
                b.append("\n  slot ").append(i).append(": ").append(item.getType()).append(" x").append(item.getAmount());
                if (item.getItemMeta().hasDisplayName()) b.append(" \"").append(ChatColor.stripColor(item.getItemMeta().getDisplayName())).append('"');
                if (item.getItemMeta().hasLore()) item.getItemMeta().getLore().forEach(l -> b.append(" | ").append(ChatColor.stripColor(l)));
            }
            String now = b.toString(), before = shown.put(p, now);
            if (!now.equals(before == null ? "" : before)) print(v == null ? "[" + p.getName() + "] closed the inventory" : now);
        }
    }

    // ---- Server
    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }
    public World getWorld(String name) { return worlds.get(name); }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Player getPlayer(UUID id) { return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    public Player getPlayerExact(String name) { return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }

    // The shortest name starting with the given one (so an exact name first).
    public Player getPlayer(String name) {
        return players.stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).min(Comparator.comparing(p -> p.getName().length())).orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    public boolean hasWhitelist() { return whitelist; }
    /**
     * This value is fixed here, whereas Paper reads max-players from server.properties.
     */
    public int getMaxPlayers() { return 100; }
    /**
     * This value is fixed here, whereas Paper reads motd from server.properties.
     */
    public String getMotd() { return "A Minecraft Server"; }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests need 9 to 54 slots, a multiple of 9");
        return new Inventory(size, title);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return services; }
    public Messenger getMessenger() { return messenger; }
    public CommandMap getCommandMap() { return commandMap; }
    public Logger getLogger() { return Logger.getLogger("Minecraft"); }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    public boolean dispatchCommand(CommandSender sender, String line) {
        try {
            if (commandMap.dispatch(sender, line)) return true;
            sender.sendMessage("Unknown command.");
        } catch (RuntimeException e) {
            getLogger().log(Level.SEVERE, "Command '" + line + "' failed", e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    public int broadcastMessage(String message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }
}

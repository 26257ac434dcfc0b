/*
 * Bootstraps the plugin. onEnable saves the default config, opens menus.yml and builds the
 * storage, cache, rank and Redis handlers. It then loads each lModule in list order and registers
 * the plugin channel, the listeners and the commands with typed argument resolvers. Handlers live
 * in fields that the class-level getters expose, and the static instance lets other code reach
 * them. onDisable walks the same module list to save and then unload, and closes the Redis pidgin
 * handler and the Mongo connection last. The private resolvers turn command text into FlashPlayer,
 * Rank and UUID values, and they throw InvalidCommandArgument when nothing matches.
 */
package dev.fendavia.flash;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.BukkitCommandExecutionContext;
import co.aikar.commands.InvalidCommandArgument;
import co.aikar.commands.PaperCommandManager;

import dev.fendavia.flash.command.essentials.ClearCommand;
import dev.fendavia.flash.command.essentials.EnchantCommand;
import dev.fendavia.flash.command.essentials.FlashCommand;
import dev.fendavia.flash.command.essentials.GListCommand;
import dev.fendavia.flash.command.essentials.GMSCommand;
import dev.fendavia.flash.command.essentials.GMSPCommand;
import dev.fendavia.flash.command.essentials.HealCommand;
import dev.fendavia.flash.command.essentials.InvseeCommand;
import dev.fendavia.flash.command.essentials.ListCommand;
import dev.fendavia.flash.command.essentials.MoreCommand;
import dev.fendavia.flash.command.essentials.RawBroadcastCommand;
import dev.fendavia.flash.command.essentials.ReportsCommand;
import dev.fendavia.flash.command.essentials.SudoCommand;
import dev.fendavia.flash.command.essentials.TeleportCommand;
import dev.fendavia.flash.command.essentials.TeleportPosCommand;
import dev.fendavia.flash.command.essentials.WorldCommand;
import dev.fendavia.flash.command.jail.JailCommand;
import dev.fendavia.flash.command.param.EnchantmentParam;
import dev.fendavia.flash.command.param.TimeParam;
import dev.fendavia.flash.command.rank.RankCommand;
import dev.fendavia.flash.command.server.ServersCommand;
import dev.fendavia.flash.command.transport.TransportDataCommand;
import dev.fendavia.flash.command.user.CoinShopCommand;
import dev.fendavia.flash.command.user.DisguiseCommand;
import dev.fendavia.flash.command.user.FixUsersCommand;
import dev.fendavia.flash.command.user.RecordingCommand;
import dev.fendavia.flash.command.user.TicketCommand;
import dev.fendavia.flash.command.user.UnDisguiseCommand;
import dev.fendavia.flash.command.user.UserCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnBanCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnBlacklistCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnIPBanCommand;
import dev.fendavia.flash.command.user.punishment.resolve.UnMuteCommand;
import dev.fendavia.flash.handler.CacheHandler;
import dev.fendavia.flash.handler.JailHandler;
import dev.fendavia.flash.handler.MaintenanceHandler;
import dev.fendavia.flash.handler.MongoHandler;
import dev.fendavia.flash.handler.PAPIHandler;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.handler.RedisHandler;
import dev.fendavia.flash.handler.ServerHandler;
import dev.fendavia.flash.handler.SpoofHandler;
import dev.fendavia.flash.handler.TransportHandler;
import dev.fendavia.flash.handler.UserHandler;
import dev.fendavia.flash.handler.VaultHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.util.TimeDuration;
import dev.fendavia.flash.util.YamlDoc;
import dev.fendavia.flash.util.menu.MenuListener;
import dev.iiahmed.disguise.DisguiseManager;
import dev.iiahmed.disguise.DisguiseProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lombok generates a getter for every field, and other classes reach the handlers through them,
 * e.g. Flash.getInstance().getRedisHandler().
 */
@Getter
public class Flash extends JavaPlugin {

    /**
     * Assigned first thing in onEnable, so getInstance() returns null for any code that runs
     * before that.
     */
    @Getter private static Flash instance;

    /**
     * Filled once in onEnable. Its order is the order in which modules are loaded, saved and
     * unloaded.
     */
    private final List<lModule> modules = new ArrayList<>();
    private YamlDoc menusYML;
    private MongoHandler mongoHandler;
    private CacheHandler cacheHandler;
    private RankHandler rankHandler;
    private RedisHandler redisHandler;
    private UserHandler userHandler;
    private SpoofHandler spoofHandler;
    private ServerHandler serverHandler;
    private VaultHandler vaultHandler;
    private JailHandler jailHandler;
    private TransportHandler transportHandler;
    private DisguiseProvider disguiseProvider;

    @Override
    public void onEnable() {
        instance = this;

        this.saveDefaultConfig();
        this.menusYML = new YamlDoc(this.getDataFolder(), "menus.yml");

        // Dependency order: storage, caches and ranks, Redis, then the modules that use them.
        this.mongoHandler = new MongoHandler(this.getConfig().getString("mongo.uri"), this.getConfig().getString("mongo.database"));
        // UserCache's constructor reads every document of the cache collection, so the name and
        // UUID lookups that resolveUUID uses are filled before any command runs.
        this.cacheHandler = new CacheHandler(this.mongoHandler);
        this.rankHandler = new RankHandler(this.mongoHandler.getRankCollection());
        this.redisHandler = new RedisHandler();
        this.userHandler = new UserHandler();
        this.spoofHandler = new SpoofHandler();
        this.serverHandler = new ServerHandler();
        this.vaultHandler = new VaultHandler();
        this.jailHandler = new JailHandler();
        // MaintenanceHandler is created inline and kept only in this list, so it has no field or
        // getter of its own.
        this.modules.addAll(Arrays.asList(this.userHandler, this.spoofHandler, this.serverHandler, this.vaultHandler, new MaintenanceHandler(), this.jailHandler));
        // Runs after the Mongo, cache, rank and Redis handlers are set. transportHandler and
        // disguiseProvider are still null at this point.
        this.modules.forEach(module -> module.load(this));

        // Created after the modules have loaded, unlike the handlers above.
        this.transportHandler = new TransportHandler();
        new PAPIHandler();
        this.disguiseProvider = DisguiseManager.getProvider();
        // BungeeUtils sends players to other servers through this channel.
        this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        this.getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        // Runs last so that rankHandler, spoofHandler and cacheHandler, which the resolvers read,
        // are already set.
        this.registerCommands();
    }

    @Override
    public void onDisable() {
        // UserHandler's save() writes every loaded user.
        this.modules.forEach(lModule::save);
        // Unloading is a separate pass, so every module has saved before any module unloads.
        this.modules.forEach(module -> module.unload(this));
        // The null checks cover an onEnable that stopped before these fields were assigned. The
        // pidgin handler is closed before Mongo.
        if (this.redisHandler != null && this.redisHandler.getPidginHandler() != null) this.redisHandler.getPidginHandler().close();
        if (this.mongoHandler != null) this.mongoHandler.close();
    }

    private void registerCommands() {
        PaperCommandManager manager = new PaperCommandManager(this);
        // ACF calls these resolvers for any command parameter of the registered type, so a method
        // that takes a Rank gets the resolved object instead of the typed text.
        manager.getCommandContexts().registerContext(FlashPlayer.class, this::resolvePlayer);
        manager.getCommandContexts().registerContext(Rank.class, this::resolveRank);
        manager.getCommandContexts().registerContext(UUID.class, this::resolveUUID);
        manager.getCommandContexts().registerContext(TimeDuration.class, new TimeParam());
        manager.getCommandContexts().registerContext(Enchantment.class, new EnchantmentParam());

        RankCommand rankCommand = new RankCommand();
        // The same instance is both a listener and a registered command. Its chat and quit
        // handlers read the static edit map that its menus fill.
        this.getServer().getPluginManager().registerEvents(rankCommand, this);

        for (BaseCommand command : new BaseCommand[]{
                new ClearCommand(), new EnchantCommand(), new FlashCommand(), new GListCommand(), new GMSCommand(),
                new GMSPCommand(), new HealCommand(), new InvseeCommand(), new ListCommand(), new MoreCommand(),
                new ReportsCommand(), new SudoCommand(), new TeleportCommand(), new TeleportPosCommand(),
                new WorldCommand(), new JailCommand(), new ServersCommand(), new TransportDataCommand(),
                new CoinShopCommand(), new DisguiseCommand(), new FixUsersCommand(), new RecordingCommand(),
                new TicketCommand(), new UnDisguiseCommand(), rankCommand, new UserCommand(),
                new RawBroadcastCommand(), new UnBanCommand(), new UnMuteCommand(), new UnBlacklistCommand(),
                new UnIPBanCommand()}) {
            manager.registerCommand(command);
        }
    }

    // An online player, else a spoof player (not online) by name.
    private FlashPlayer resolvePlayer(BukkitCommandExecutionContext context) throws InvalidCommandArgument {
        // popFirstArg yields null when no argument is left, and the check keeps that null away
        // from Bukkit.getPlayer.
        String name = context.popFirstArg();
        Player player = name == null ? null : Bukkit.getPlayer(name);

        // For an online match, the result carries the player's real name, not the typed text.
        if (player != null) return new FlashPlayer(player.getUniqueId(), player.getName());

        // Spoof names match case-insensitively, and the first hit in the map's iteration order
        // wins. With a null name nothing matches, and the error text reads "null".
        for (SpoofHandler.SpoofPlayer spoof : this.spoofHandler.getSpoofPlayers().values()) {
            if (spoof.getName().equalsIgnoreCase(name)) return new FlashPlayer(spoof.getUuid(), spoof.getName());
        }
        throw new InvalidCommandArgument("No player with the name " + name + " found.");
    }

    private Rank resolveRank(BukkitCommandExecutionContext context) throws InvalidCommandArgument {
        String name = context.popFirstArg();
        Rank rank = this.rankHandler.getRank(name);

        if (rank == null) throw new InvalidCommandArgument("No rank with the name " + name + " found.");
        return rank;
    }

    // A UUID string, else a player name known to the user cache.
    private UUID resolveUUID(BukkitCommandExecutionContext context) throws InvalidCommandArgument {
        String arg = context.popFirstArg();

        try {
            // Example: "Steve" is not a UUID, so fromString throws IllegalArgumentException and
            // the cache is asked for "steve" in lower case. A missing argument throws
            // NullPointerException, the cache returns null for a null name, and the command fails
            // with the error below.
            return UUID.fromString(arg);
        } catch (Exception ignored) {
            UUID uuid = this.cacheHandler.getUserCache().getUUID(arg);

            if (uuid == null) throw new InvalidCommandArgument("No player with the name " + arg + " found.");
            return uuid;
        }
    }

}

// Stand-in for the Paper/Bukkit API: an online player of standin.Host; records what it is sent.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.conversations.*;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import standin.Host;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

public class Player implements HumanEntity, Conversable {
    private final Host host;
    private final String name;
    private final UUID id;
    private final InetSocketAddress address;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<>(), titles = new CopyOnWriteArrayList<>(), pluginMessages = new CopyOnWriteArrayList<>();
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private volatile Map<String, Boolean> permissions = Map.of();
    private String displayName, kickMessage;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int food = 20;
    private float saturation = 5;
    private Location location;
    private InventoryView view;
    private final InventoryView crafting = new InventoryView(new CraftingInventory(), inventory, this);
    private Conversation conversation;

    public Player(Host host, String name, UUID id, InetSocketAddress address, Location location) {
        this.host = host;
        this.name = displayName = name;
        this.id = id;
        this.address = address;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public boolean isOnline() { return host.getOnlinePlayers().contains(this); }
    public InetSocketAddress getAddress() { return address; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null ? this.name : name; }

    // What the player was sent.
    public List<String> getMessages() { return messages; }
    public List<String> getTitles() { return titles; }
    public List<String> getPluginMessages() { return pluginMessages; }
    public String getKickMessage() { return kickMessage; }

    // Held back while a (modal) conversation runs, as in Bukkit.
    public void sendMessage(String message) {
        if (conversation == null) sendRawMessage(message);
    }

    public void sendRawMessage(String message) {
        messages.add(message);
        host.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void sendTitle(String title, String subtitle) {
        titles.add((title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
        host.print("[" + name + "] title: " + ChatColor.stripColor(titles.get(titles.size() - 1)));
    }

    // Recorded as the channel and the writeUTF strings of the message, e.g. "BungeeCord Connect Jail".
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Bukkit throws ChannelNotRegisteredException here, not IllegalArgumentException, and also
        // rejects messages over its size limit.
        if (!host.getMessenger().isOutgoingChannelRegistered(source, channel)) throw new IllegalArgumentException("Channel " + channel + " is not registered");
        StringBuilder text = new StringBuilder(channel);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) text.append(' ').append(in.readUTF());
        } catch (IOException e) {
            text.setLength(channel.length());
            text.append(' ').append(new String(message));
        }
        pluginMessages.add(text.toString());
        host.print("[" + name + "] plugin message: " + text);
    }

    public void kickPlayer(String message) {
        if (!isOnline()) return;
        kickMessage = message;
        host.print("[" + name + "] kicked: " + ChatColor.stripColor(message));
        host.quit(this);
    }

    public void chat(String message) { host.chat(this, message); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { host.print("[" + name + "] sound: " + sound); }
    /**
     * Nothing can be hidden here, so only whether the other player is online counts; Bukkit checks
     * players hidden from this one.
     */
    public boolean canSee(Player other) { return other.isOnline(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        // Always succeeds here; Bukkit fires a cancellable PlayerTeleportEvent and returns false
        // when it is cancelled.
        location = to.clone();
        return true;
    }

    public boolean teleport(Entity target) { return teleport(target.getLocation()); }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public double getHealth() { return health; }
    /**
     * No range check here; Bukkit throws IllegalArgumentException outside 0 to the maximum health.
     */
    public void setHealth(double health) { this.health = health; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    // Nothing on this host gives potion effects.
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(); }

    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }
    public void setItemInHand(ItemStack item) { inventory.setItemInMainHand(item); }
    // As on Paper never null: with nothing open it is the player's own inventory view.
    public InventoryView getOpenInventory() { return view == null ? crafting : view; }
    public void updateInventory() { host.showInventories(); }

    // Opening over an open view closes that one first.
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is fired here, so opening cannot be cancelled; Bukkit returns null
        // when it is.
        return view = new InventoryView(top, inventory, this);
    }

    public void closeInventory() {
        InventoryView old = view;
        view = null;
        if (old != null) host.getPluginManager().callEvent(new InventoryCloseEvent(old));
    }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    // A value set by an attachment wins; otherwise ops have every node.
    public boolean hasPermission(String node) { return permissions.getOrDefault(node.toLowerCase(), op); }

    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plugin is ignored here; Bukkit throws IllegalArgumentException for a disabled
        // plugin.
        PermissionAttachment a = new PermissionAttachment(this);
        attachments.add(a);
        return a;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
        recalculatePermissions();
    }

    // Later attachments override earlier ones.
    public void recalculatePermissions() {
        Map<String, Boolean> all = new HashMap<>();
        attachments.forEach(a -> all.putAll(a.getPermissions()));
        permissions = all;
    }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    public void removeMetadata(String key, Plugin owner) {
        if (metadata.containsKey(key)) metadata.get(key).removeIf(v -> v.getOwningPlugin() == owner);
    }

    public boolean isConversing() { return conversation != null; }

    public void acceptConversationInput(String input) {
        if (conversation != null) conversation.acceptInput(input);
    }

    public boolean beginConversation(Conversation c) {
        if (conversation == c) return true;
        // A running conversation is abandoned here; Bukkit queues the new one until the running
        // one ends.
        if (conversation != null) conversation.abandon();
        conversation = c;
        c.begin();
        return true;
    }

    public void abandonConversation(Conversation c) {
        if (conversation != c) return;
        conversation = null;
        c.abandon();
    }
}

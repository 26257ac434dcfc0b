// Stand-in for the LuckPerms plug-in: groups and users from plugins/LuckPerms/luckperms.yml behind the real LuckPerms API.
package standin.luckperms;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.*;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * luckperms.yml: groups: {NAME: {weight, display-name, prefix, suffix, permissions: [node, -denied], parents: [..]}},
 * users: {UUID: {name, groups: [..]}} (no groups: "default"). Only the calls Flash's transport makes are answered;
 * other API methods throw UnsupportedOperationException.
 */
public class LuckPermsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "luckperms.yml"));
        Map<String, Group> groups = new LinkedHashMap<>();
        for (String name : keys(yml, "groups")) groups.put(name.toLowerCase(), group(name.toLowerCase(), yml.getConfigurationSection("groups." + name)));
        Map<UUID, User> users = new LinkedHashMap<>();
        for (String id : keys(yml, "users")) users.put(UUID.fromString(id), user(UUID.fromString(id), yml.getConfigurationSection("users." + id)));

        GroupManager groupManager = proxy(GroupManager.class, Map.of(
                "getLoadedGroups/0", args -> new LinkedHashSet<>(groups.values()),
                "getGroup/1", args -> groups.get(String.valueOf(args[0]).toLowerCase())));
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUniqueUsers/0", args -> CompletableFuture.completedFuture(new LinkedHashSet<>(users.keySet())),
                "loadUser/2", args -> CompletableFuture.completedFuture(users.get((UUID) args[0]))));
        LuckPerms api = proxy(LuckPerms.class, Map.of("getGroupManager/0", args -> groupManager, "getUserManager/0", args -> userManager));
        Bukkit.getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
    }

    private static Set<String> keys(ConfigurationSection yml, String path) {
        ConfigurationSection section = yml.getConfigurationSection(path);
        return section == null ? Set.of() : section.getKeys(false);
    }

    private static Group group(String name, ConfigurationSection section) {
        List<Node> nodes = parents(section.getStringList("parents"));
        for (String permission : section.getStringList("permissions")) {
            boolean value = !permission.startsWith("-");
            String key = value ? permission : permission.substring(1);
            nodes.add(node(PermissionNode.class, key, value, Map.of("getPermission/0", args -> key)));
        }
        int priority = section.getInt("weight");
        for (String type : new String[]{"prefix", "suffix"}) {
            String meta = section.getString(type);
            if (meta == null) continue;
            nodes.add(node(type.equals("prefix") ? PrefixNode.class : SuffixNode.class, type + "." + priority + "." + meta, true,
                    Map.of("getMetaValue/0", args -> meta, "getPriority/0", args -> priority)));
        }
        return proxy(Group.class, Map.of(
                "getName/0", args -> name,
                "getDisplayName/0", args -> section.getString("display-name"),
                "getWeight/0", args -> section.contains("weight") ? OptionalInt.of(priority) : OptionalInt.empty(),
                "getNodes/0", args -> new ArrayList<>(nodes)));
    }

    private static User user(UUID uuid, ConfigurationSection section) {
        List<String> groups = section.getStringList("groups");
        List<Node> nodes = parents(groups.isEmpty() ? List.of("default") : groups);
        String name = section.getString("name", uuid.toString().substring(0, 8));
        return proxy(User.class, Map.of("getUniqueId/0", args -> uuid, "getUsername/0", args -> name, "getNodes/0", args -> new ArrayList<>(nodes)));
    }

    private static List<Node> parents(List<String> groups) {
        List<Node> nodes = new ArrayList<>();
        for (String group : groups) {
            String lower = group.toLowerCase();
            nodes.add(node(InheritanceNode.class, "group." + lower, true, Map.of("getGroupName/0", args -> lower)));
        }
        return nodes;
    }

    private static Node node(Class<? extends Node> type, String key, boolean value, Map<String, Function<Object[], Object>> extra) {
        Map<String, Function<Object[], Object>> answers = new HashMap<>(extra);
        answers.put("getKey/0", args -> key);
        answers.put("getValue/0", args -> value);
        return proxy(type, answers);
    }

    /** An implementation answering the listed "name/arity" methods; default methods run as declared. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        InvocationHandler handler = (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName() + "/" + method.getParameterCount());
            if (answer != null) return answer.apply(args);
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            if (method.getName().equals("equals")) return self == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(self);
            if (method.getName().equals("toString")) return type.getSimpleName() + "@" + System.identityHashCode(self);
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}

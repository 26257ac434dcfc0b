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
        Set<Group> groups = new LinkedHashSet<>();
        for (String name : keys(yml, "groups")) groups.add(group(name.toLowerCase(), yml.getConfigurationSection("groups." + name)));
        Map<UUID, User> users = new LinkedHashMap<>();
        for (String id : keys(yml, "users")) users.put(UUID.fromString(id), user(UUID.fromString(id), yml.getConfigurationSection("users." + id)));

        GroupManager groupManager = proxy(GroupManager.class, Map.of("getLoadedGroups/0", args -> groups));
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUniqueUsers/0", args -> CompletableFuture.completedFuture(users.keySet()),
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
            nodes.add(proxy(PermissionNode.class, Map.of("getPermission/0", args -> key, "getValue/0", args -> value)));
        }
        int priority = section.getInt("weight");
        String prefix = section.getString("prefix"), suffix = section.getString("suffix");
        // Prefix and suffix priority here is the group's weight, or 0 when no weight is set,
        // whereas in LuckPerms each prefix or suffix node carries its own priority.
        if (prefix != null) nodes.add(proxy(PrefixNode.class, Map.of("getMetaValue/0", args -> prefix, "getPriority/0", args -> priority)));
        if (suffix != null) nodes.add(proxy(SuffixNode.class, Map.of("getMetaValue/0", args -> suffix, "getPriority/0", args -> priority)));
        return proxy(Group.class, Map.of(
                "getName/0", args -> name,
                "getDisplayName/0", args -> section.getString("display-name"),
                "getWeight/0", args -> section.contains("weight") ? OptionalInt.of(priority) : OptionalInt.empty(),
                "getNodes/0", args -> nodes));
    }

    private static User user(UUID uuid, ConfigurationSection section) {
        List<String> groups = section.getStringList("groups");
        List<Node> nodes = parents(groups.isEmpty() ? List.of("default") : groups);
        String name = section.getString("name", uuid.toString().substring(0, 8));
        return proxy(User.class, Map.of("getUsername/0", args -> name, "getNodes/0", args -> nodes));
    }

    private static List<Node> parents(List<String> groups) {
        List<Node> nodes = new ArrayList<>();
        for (String group : groups) nodes.add(proxy(InheritanceNode.class, Map.of("getGroupName/0", args -> group.toLowerCase())));
        return nodes;
    }

    /** An implementation answering the listed "name/arity" methods; default methods run as declared. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        InvocationHandler handler = (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName() + "/" + method.getParameterCount());
            if (answer != null) return answer.apply(args);
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            if (method.getName().equals("equals")) return self == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(self);
            // toString is not answered either, so printing any of these proxies throws, unlike
            // real LuckPerms objects.
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}

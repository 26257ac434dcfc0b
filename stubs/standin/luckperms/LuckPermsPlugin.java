// Stand-in for the LuckPerms plug-in: groups and users from plugins/LuckPerms/luckperms.yml behind the real LuckPerms API.
package standin.luckperms;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.SuffixNode;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * luckperms.yml: groups: {NAME: {weight, display-name, prefix, suffix, permissions: [node, -denied], parents: [..]}},
 * users: {UUID: {name, groups: [..]}} (no groups: "default"). Answers only the calls Flash's transport makes;
 * other API methods throw UnsupportedOperationException.
 */
public class LuckPermsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Map<String, Object> data = new HashMap<>();
        File file = new File(getDataFolder(), "luckperms.yml");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) data = loaded;
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }

        Map<String, Group> groups = new LinkedHashMap<>();
        section(data, "groups").forEach((name, value) -> groups.put(name.toLowerCase(), group(name.toLowerCase(), section(value))));
        Map<UUID, User> users = new LinkedHashMap<>();
        section(data, "users").forEach((id, value) -> users.put(UUID.fromString(id), user(UUID.fromString(id), section(value))));

        GroupManager groupManager = proxy(GroupManager.class, Map.of(
                "getLoadedGroups/0", args -> new LinkedHashSet<>(groups.values()),
                "getGroup/1", args -> groups.get(String.valueOf(args[0]).toLowerCase())));
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUniqueUsers/0", args -> CompletableFuture.completedFuture(new LinkedHashSet<>(users.keySet())),
                "loadUser/2", args -> CompletableFuture.completedFuture(users.get((UUID) args[0]))));
        LuckPerms api = proxy(LuckPerms.class, Map.of(
                "getGroupManager/0", args -> groupManager,
                "getUserManager/0", args -> userManager));
        Bukkit.getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
    }

    private static Group group(String name, Map<String, Object> section) {
        Object weight = section.get("weight");
        List<Node> nodes = new ArrayList<>();
        for (String permission : list(section, "permissions")) {
            boolean value = !permission.startsWith("-");
            String key = value ? permission : permission.substring(1);
            nodes.add(node(PermissionNode.class, key, value, Map.of("getPermission/0", args -> key)));
        }
        parents(nodes, list(section, "parents"));
        int priority = weight instanceof Number ? ((Number) weight).intValue() : 0;
        for (String type : new String[]{"prefix", "suffix"}) {
            Object meta = section.get(type);
            if (meta == null) continue;
            nodes.add(node(type.equals("prefix") ? PrefixNode.class : SuffixNode.class, type + "." + priority + "." + meta, true,
                    Map.of("getMetaValue/0", args -> meta.toString(), "getPriority/0", args -> priority)));
        }
        Object displayName = section.get("display-name");
        return proxy(Group.class, Map.of(
                "getName/0", args -> name,
                "getDisplayName/0", args -> displayName == null ? null : displayName.toString(),
                "getWeight/0", args -> weight instanceof Number ? OptionalInt.of(((Number) weight).intValue()) : OptionalInt.empty(),
                "getNodes/0", args -> new ArrayList<>(nodes)));
    }

    private static User user(UUID uuid, Map<String, Object> section) {
        List<String> groups = list(section, "groups");
        if (groups.isEmpty()) groups.add("default");
        List<Node> nodes = new ArrayList<>();
        parents(nodes, groups);
        String name = String.valueOf(section.getOrDefault("name", uuid.toString().substring(0, 8)));
        return proxy(User.class, Map.of(
                "getUniqueId/0", args -> uuid,
                "getUsername/0", args -> name,
                "getNodes/0", args -> new ArrayList<>(nodes)));
    }

    private static void parents(Collection<Node> nodes, List<String> groups) {
        for (String group : groups) {
            String lower = group.toLowerCase();
            nodes.add(node(InheritanceNode.class, "group." + lower, true, Map.of("getGroupName/0", args -> lower)));
        }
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value) {
        Map<String, Object> section = new LinkedHashMap<>();
        if (value instanceof Map) ((Map<Object, Object>) value).forEach((k, v) -> section.put(String.valueOf(k), v));
        return section;
    }

    private static Map<String, Object> section(Map<String, Object> parent, String key) {
        return section(parent.get(key));
    }

    private static List<String> list(Map<String, Object> section, String key) {
        List<String> list = new ArrayList<>();
        if (section.get(key) instanceof List) ((List<?>) section.get(key)).forEach(item -> list.add(String.valueOf(item)));
        return list;
    }
}

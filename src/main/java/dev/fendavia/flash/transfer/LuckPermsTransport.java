/*
 * Imports from the LuckPerms API in two separate calls. transportRanks walks the loaded groups and
 * creates or updates a rank of the same name. It copies display name, weight, the highest-priority
 * prefix and suffix, and merges permission and inheritance nodes. It then broadcasts the rank list
 * and refreshes all users. transportUsers splits every known LuckPerms user UUID into batches of
 * BATCH_SIZE and registers each batch with the transport handler. It then runs the batches one
 * after another on the calling thread, reporting progress after each. Each user gets a permanent
 * GLOBAL grant for every matching non-default rank it lacks.
 */
package dev.fendavia.flash.transfer;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.handler.RankHandler;
import dev.fendavia.flash.handler.UserHandler;
import dev.fendavia.flash.rank.Rank;
import dev.fendavia.flash.user.User;
import dev.fendavia.flash.user.model.Grant;
import dev.fendavia.flash.util.Batch;
import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.bukkit.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.ChatMetaNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Copies LuckPerms groups into Flash ranks and LuckPerms users' groups into permanent grants.
 */
public class LuckPermsTransport {

    /**
     * E.g. 120 users give batches of 50, 50 and 20.
     */
    private static final int BATCH_SIZE = 50;

    private LuckPerms luckPerms() {
        // ServicesManager.load gives null when no LuckPerms provider is registered, so both
        // transports need LuckPerms loaded.
        return Bukkit.getServicesManager().load(LuckPerms.class);
    }

    public void transportRanks(CommandSender sender) {
        RankHandler rankHandler = Flash.getInstance().getRankHandler();
        Collection<Group> groups = this.luckPerms().getGroupManager().getLoadedGroups();
        sender.sendMessage(CC.translate("&eTransporting " + groups.size() + " LuckPerms groups..."));

        for (Group group : groups) {
            // Groups map to ranks by name through getRank; an unknown name creates a new rank.
            Rank rank = rankHandler.getRank(group.getName());
            boolean created = rank == null;
            if (created) rank = rankHandler.createRank(group.getName());

            // Display name and weight keep the rank's current values when the group has none.
            rank.setDisplayName(group.getDisplayName() == null ? rank.getDisplayName() : group.getDisplayName());
            rank.setWeight(group.getWeight().orElse(rank.getWeight()));
            // meta picks the highest-priority node; with no node, the rank's prefix or suffix
            // stays as it was.
            String prefix = meta(group.getNodes(NodeType.PREFIX)), suffix = meta(group.getNodes(NodeType.SUFFIX));
            if (prefix != null) rank.setPrefix(prefix);
            if (suffix != null) rank.setSuffix(suffix);
            // Merged into what the rank has; a denied node is written "-node".
            for (PermissionNode node : group.getNodes(NodeType.PERMISSION)) {
                // addMissing compares case-insensitively, so "Foo.Bar" is skipped if "foo.bar" is
                // present. "-node" and "node" are different strings and can both be kept.
                addMissing(rank.getPermissions(), (node.getValue() ? "" : "-") + node.getPermission());
            }
            for (InheritanceNode node : group.getNodes(NodeType.INHERITANCE)) {
                // Inheritance stores LuckPerms group names, which match rank names created by this
                // same loop.
                addMissing(rank.getInheritance(), node.getGroupName());
            }

            rankHandler.saveRank(rank);
            sender.sendMessage(CC.translate("&a" + (created ? "Created" : "Updated") + " rank &f" + rank.getName()
                    + " &7(weight " + rank.getWeight() + ", " + rank.getPermissions().size() + " permissions)"));
        }

        // Sent once after all groups are saved, so other servers receive the final rank list in
        // one update.
        rankHandler.sendUpdate();
        Tasks.run(() -> Flash.getInstance().getUserHandler().refreshAll());
        sender.sendMessage(CC.translate("&aTransported " + groups.size() + " ranks from LuckPerms."));
    }

    public void transportUsers(CommandSender sender) {
        LuckPerms luckPerms = this.luckPerms();
        // join() blocks the calling thread until LuckPerms has listed every user.
        List<UUID> uuids = new ArrayList<>(luckPerms.getUserManager().getUniqueUsers().join());
        List<Batch> batches = new ArrayList<>();
        AtomicInteger grants = new AtomicInteger(), failed = new AtomicInteger();

        for (int i = 0; i < uuids.size(); i += BATCH_SIZE) {
            Batch batch = new Batch();
            // The last batch ends at uuids.size(), so it may be shorter than BATCH_SIZE.
            for (UUID uuid : uuids.subList(i, Math.min(i + BATCH_SIZE, uuids.size()))) {
                // A failing user is counted and logged without stopping the rest of its batch.
                batch.add(() -> {
                    try {
                        grants.addAndGet(this.transportUser(luckPerms, uuid));
                    } catch (Exception e) {
                        failed.incrementAndGet();
                        Flash.getInstance().getLogger().warning("LuckPerms transport of " + uuid + " failed: " + e);
                    }
                });
            }
            batches.add(batch);
            // Every batch is registered with the transport handler before any of them runs.
            Flash.getInstance().getTransportHandler().addBatch(batch);
        }

        sender.sendMessage(CC.translate("&eTransporting " + uuids.size() + " LuckPerms users in " + batches.size() + " batches..."));
        // Batches run in order on this thread, and each progress line shows the running totals
        // after that batch.
        for (int i = 0; i < batches.size(); i++) {
            batches.get(i).run();
            sender.sendMessage(CC.translate("&eBatch " + (i + 1) + "/" + batches.size() + " done &7(" + grants.get()
                    + " grants added, " + failed.get() + " failed)"));
        }
        // Only failures are subtracted; users who got no new grant still count as transported.
        sender.sendMessage(CC.translate("&aTransported " + (uuids.size() - failed.get()) + " users from LuckPerms."));
    }

    /**
     * Gives the user a permanent grant for each of its LuckPerms groups it lacks; returns how many were added.
     */
    private int transportUser(LuckPerms luckPerms, UUID uuid) {
        // Blocks until LuckPerms has loaded this user's data.
        net.luckperms.api.model.user.User lpUser = luckPerms.getUserManager().loadUser(uuid).join();
        UserHandler userHandler = Flash.getInstance().getUserHandler();
        // A user unknown to Flash is created with the LuckPerms username.
        User user = userHandler.getUser(uuid, true);
        if (user == null) user = userHandler.createUser(uuid, lpUser.getUsername());

        int added = 0;
        for (InheritanceNode node : lpUser.getNodes(NodeType.INHERITANCE)) {
            Rank rank = Flash.getInstance().getRankHandler().getRank(node.getGroupName());
            // Groups without a matching rank are skipped, and so is the default rank, which
            // getActiveGrant supplies when no grant qualifies.
            if (rank == null || rank.isDefaultRank()) continue;
            // Ranks are compared by object identity, so an active grant holding the same rank
            // object prevents a duplicate.
            if (user.getActiveGrants().stream().anyMatch(grant -> grant.getRank() == rank)) continue;

            Grant grant = new Grant();
            grant.setId(UUID.randomUUID());
            grant.setRank(rank);
            grant.setAddedAt(System.currentTimeMillis());
            // Same permanent duration and GLOBAL scope as the default grant User builds.
            grant.setDuration(Long.MAX_VALUE);
            grant.setReason("LuckPerms transport");
            grant.setScopes(new ArrayList<>(List.of("GLOBAL")));
            user.getGrants().add(grant);
            added++;
        }

        // Saved with async false, even when nothing was added.
        user.save(false);
        User saved = user;
        // Permissions are refreshed in a task only when a grant was added; the lambda needs the
        // effectively final copy.
        if (added > 0) Tasks.run(() -> userHandler.refreshPermissions(saved));
        return added;
    }

    private static String meta(Collection<? extends ChatMetaNode<?, ?>> nodes) {
        // E.g. prefixes at priority 10 and 100 give the 100 one; an empty collection gives null.
        return nodes.stream().max(Comparator.comparingInt(ChatMetaNode::getPriority)).map(ChatMetaNode::getMetaValue).orElse(null);
    }

    private static void addMissing(List<String> list, String value) {
        if (list.stream().noneMatch(value::equalsIgnoreCase)) list.add(value);
    }
}

/*
 * Holds a rank's mutable fields, filled from defaults for a new name or copied from a ConstantRank
 * snapshot through apply. Inherited ranks come from walking the names in inheritance depth first
 * through the RankHandler, so the result depends on the handler's current list.
 */
package dev.fendavia.flash.rank;

import dev.fendavia.flash.Flash;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;

/**
 * A rank. Callers compare ranks by reference, so updates change an instance in place (see apply).
 */
@Getter
@Setter
public class Rank {

    public UUID uuid;
    public String name, displayName;
    public ChatColor color;
    public int weight;
    public String prefix, suffix;
    public List<String> permissions;
    public List<String> inheritance;
    public boolean defaultRank, staff;

    public Rank(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.displayName = name;
        // A new rank is gray with weight 0, empty prefix, suffix and lists, and neither default
        // nor staff.
        this.color = ChatColor.GRAY;
        this.prefix = "";
        this.suffix = "";
        this.permissions = new ArrayList<>();
        this.inheritance = new ArrayList<>();
    }

    public Rank(ConstantRank constant) {
        // Sharing apply means a snapshot builds a rank exactly the way it updates one.
        this.apply(constant);
    }

    /**
     * Copies every field of the snapshot into this instance.
     */
    public void apply(ConstantRank constant) {
        this.uuid = constant.uuid;
        this.name = constant.name;
        this.displayName = constant.displayName;
        this.color = constant.color;
        this.weight = constant.weight;
        this.prefix = constant.prefix;
        this.suffix = constant.suffix;
        // Null lists become empty ones; non-null lists are assigned as they are, so this rank and
        // the snapshot hold the same list objects.
        this.permissions = constant.permissions == null ? new ArrayList<>() : constant.permissions;
        this.inheritance = constant.inheritance == null ? new ArrayList<>() : constant.inheritance;
        this.defaultRank = constant.defaultRank;
        this.staff = constant.staff;
    }

    public String getColoredName() {
        // Uses name when displayName is null; the color prints as its formatting code.
        return this.color + (this.displayName == null ? this.name : this.displayName);
    }

    /**
     * Every rank reached through inheritance (transitively), resolved by name; unknown names are skipped.
     */
    public List<Rank> getInheritedRanks() {
        List<Rank> result = new ArrayList<>();
        this.collectInherited(this, result);
        // A cycle back to this rank puts it in the result: A inherits B, B inherits A gives [B,
        // A], returned as [B].
        result.remove(this);
        return result;
    }

    private void collectInherited(Rank rank, List<Rank> result) {
        for (String name : rank.inheritance) {
            Rank other = Flash.getInstance().getRankHandler().getRank(name);

            // Unknown names are skipped, and a rank already collected is not walked again, which
            // ends recursion on cycles.
            if (other == null || result.contains(other)) continue;

            result.add(other);
            // Recurses with other's inheritance, so the walk is depth first.
            this.collectInherited(other, result);
        }
    }

}

/*
 * Holds a flat snapshot of a rank's fields and converts it to and from a Gson JsonObject. Text
 * fields pass through CC.serialize on the way out and CC.deserialize on the way in. The color is
 * stored by enum constant name. The two string lists are encoded as JSON text inside a string
 * property, not as JSON arrays.
 */
package dev.fendavia.flash.rank;

import com.google.gson.JsonObject;

import dev.fendavia.flash.util.bukkit.CC;
import dev.fendavia.flash.util.gson.GSONUtils;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.ChatColor;

@Getter
public class ConstantRank {

    public UUID uuid;
    public String name, displayName;
    public ChatColor color;
    public int weight;
    public String prefix, suffix;
    public List<String> permissions;
    public List<String> inheritance;
    public boolean defaultRank, staff;

    /**
     * Assigns every field from the given rank. The permission and inheritance lists are the rank's
     * own list objects, so later changes to them show up here too.
     */
    public ConstantRank(Rank rank) {
        this.uuid = rank.uuid;
        this.name = rank.name;
        this.displayName = rank.displayName;
        this.color = rank.color;
        this.weight = rank.weight;
        this.prefix = rank.prefix;
        this.suffix = rank.suffix;
        this.permissions = rank.permissions;
        this.inheritance = rank.inheritance;
        this.defaultRank = rank.defaultRank;
        this.staff = rank.staff;
    }

    public JsonObject serialize() {
        JsonObject object = new JsonObject();

        object.addProperty("uuid", this.uuid.toString());
        object.addProperty("name", CC.serialize(this.name));
        object.addProperty("displayName", CC.serialize(this.displayName));
        // Writing name() pairs with ChatColor.valueOf in deserialize, so a color such as GOLD
        // round-trips as the string "GOLD".
        object.addProperty("color", this.color.name());
        object.addProperty("weight", this.weight);
        object.addProperty("suffix", CC.serialize(this.suffix));
        object.addProperty("prefix", CC.serialize(this.prefix));
        // The list is turned into a JSON string and stored as one string property. deserialize
        // therefore reads it with getAsString and parses it a second time.
        object.addProperty("permissions", GSONUtils.getGSON().toJson(this.permissions, GSONUtils.STRING));
        object.addProperty("inheritance", GSONUtils.getGSON().toJson(this.inheritance, GSONUtils.STRING));
        object.addProperty("defaultRank", this.defaultRank);
        object.addProperty("staff", this.staff);

        return object;
    }

    /**
     * Expects every key written by serialize. Gson's get returns null for a missing member, so a
     * missing key makes the getAs call fail. Arguments are passed in the constructor's order, with
     * prefix before suffix, even though serialize writes suffix first.
     */
    public static ConstantRank deserialize(JsonObject object) {
        return new ConstantRank(
                UUID.fromString(object.get("uuid").getAsString()),
                CC.deserialize(object.get("name").getAsString()),
                CC.deserialize(object.get("displayName").getAsString()),
                ChatColor.valueOf(object.get("color").getAsString()),
                object.get("weight").getAsInt(),
                CC.deserialize(object.get("prefix").getAsString()),
                CC.deserialize(object.get("suffix").getAsString()),
                GSONUtils.getGSON().fromJson(object.get("permissions").getAsString(), GSONUtils.STRING),
                GSONUtils.getGSON().fromJson(object.get("inheritance").getAsString(), GSONUtils.STRING),
                object.get("defaultRank").getAsBoolean(),
                object.get("staff").getAsBoolean()
        );
    }

    public ConstantRank(final UUID uuid, final String name, final String displayName, final ChatColor color, final int weight, final String prefix, final String suffix, final List<String> permissions, final List<String> inheritance, final boolean defaultRank, final boolean staff) {
        this.uuid = uuid;
        this.name = name;
        this.displayName = displayName;
        this.color = color;
        this.weight = weight;
        this.prefix = prefix;
        this.suffix = suffix;
        this.permissions = permissions;
        this.inheritance = inheritance;
        this.defaultRank = defaultRank;
        this.staff = staff;
    }
}

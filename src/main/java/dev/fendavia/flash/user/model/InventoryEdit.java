package dev.fendavia.flash.user.model;

import com.google.gson.JsonObject;

import dev.fendavia.flash.command.essentials.InvseeCommand.FlashInventory;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One invsee edit made by a staff member: the target's inventory before and after, and when.
 */
@Getter
@AllArgsConstructor
public class InventoryEdit {

    private final FlashInventory before;
    private final FlashInventory after;
    private final long editedAt;

    public JsonObject serialize() {
        JsonObject object = new JsonObject();

        object.add("before", before.serialize());
        object.add("after", after.serialize());
        object.addProperty("editedAt", editedAt);
        return object;
    }

    public static InventoryEdit deserialize(JsonObject object) {
        return new InventoryEdit(new FlashInventory(object.getAsJsonObject("before")), new FlashInventory(object.getAsJsonObject("after")), object.get("editedAt").getAsLong());
    }

}

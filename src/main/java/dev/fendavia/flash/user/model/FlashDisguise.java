/*
 * Pairs a Disguise with the UUID of the chosen rank and converts the pair to and from a flat
 * JsonObject. serialize writes five string properties, and deserialize reads the same keys back
 * and rebuilds the Disguise through its builder. The key names in both methods must stay in step.
 */
package dev.fendavia.flash.user.model;

import com.google.gson.JsonObject;

import dev.iiahmed.disguise.Disguise;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

import org.bukkit.entity.EntityType;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FlashDisguise {

    private UUID rankID;
    private Disguise disguise;

    public JsonObject serialize() {
        JsonObject object = new JsonObject();

        // Both rankID and disguise must be non-null here, since each is dereferenced.
        object.addProperty("rankID", this.rankID.toString());
        object.addProperty("disguise-name", this.disguise.getName());
        object.addProperty("disguise-skin-signature", this.disguise.getSignature());
        object.addProperty("disguise-skin-textures", this.disguise.getTextures());
        // The entity type is stored by enum name so that EntityType.valueOf can restore it.
        object.addProperty("disguise-skin-type", this.disguise.getEntityType().name());

        return object;
    }

    public static FlashDisguise deserialize(JsonObject object) {
        FlashDisguise disguise = new FlashDisguise();
        // Every key written by serialize must be present; for a missing key get returns null and
        // the getAsString call fails.
        disguise.rankID = UUID.fromString(object.get("rankID").getAsString());
        disguise.disguise = Disguise.builder()
                .setName(object.get("disguise-name").getAsString(), false)
                .setSkin(object.get("disguise-skin-textures").getAsString(), object.get("disguise-skin-signature").getAsString())
                .setEntityType(EntityType.valueOf(object.get("disguise-skin-type").getAsString()))
                .build();

        return disguise;
    }

}

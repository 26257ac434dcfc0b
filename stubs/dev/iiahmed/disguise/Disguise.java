// Stand-in for the disguise library: what a player is shown as (name, skin, entity type).
package dev.iiahmed.disguise;

import org.bukkit.entity.EntityType;

public class Disguise {

    private String name, textures, signature;
    private EntityType entityType = EntityType.PLAYER;

    private Disguise() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getTextures() {
        return textures;
    }

    public String getSignature() {
        return signature;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public static class Builder {

        private final Disguise disguise = new Disguise();

        /** The flag is accepted and not used (callers always pass false); skins come from setSkin. */
        public Builder setName(String name, boolean flag) {
            disguise.name = name;
            return this;
        }

        public Builder setSkin(String textures, String signature) {
            disguise.textures = textures;
            disguise.signature = signature;
            return this;
        }

        public Builder setEntityType(EntityType entityType) {
            disguise.entityType = entityType;
            return this;
        }

        public Disguise build() {
            return disguise;
        }
    }
}

package dev.fendavia.flash.user.model;

import dev.fendavia.flash.Flash;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Skins offered by the disguise menu. Their textures live in config.yml under disguise-skins.
 */
@Getter
@AllArgsConstructor
public enum DisguiseSkins {

    KNIGHT("Knight"),
    WIZARD("Wizard"),
    ARCHER("Archer"),
    PIRATE("Pirate");

    private final String displayName;

    /**
     * [texture value, signature], empty text when not configured.
     */
    public String[] getFromName() {
        // Keyed by the constant name, not the display name; KNIGHT reads
        // disguise-skins.KNIGHT.textures and disguise-skins.KNIGHT.signature.
        String path = "disguise-skins." + name() + ".";
        String textures = Flash.getInstance().getConfig().getString(path + "textures");
        String signature = Flash.getInstance().getConfig().getString(path + "signature");

        // Neither entry is ever null, so callers only need to test for empty text.
        return new String[]{textures == null ? "" : textures, signature == null ? "" : signature};
    }

}

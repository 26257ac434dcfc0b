/*
 * Holds the disguise name, skin data and rank gathered across the disguise menus.
 */
package dev.fendavia.flash.user.menu.disguise;

import dev.fendavia.flash.rank.Rank;
import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class DisguiseBuilder {

    private String name, skinTextures, skinSignature;
    private Rank rank;

}

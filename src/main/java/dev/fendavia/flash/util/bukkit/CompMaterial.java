/*
 * Holds one Material looked up by name through CompatibleMaterial, so unknown names hold BARRIER.
 */
package dev.fendavia.flash.util.bukkit;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.bukkit.Material;

@Getter
@AllArgsConstructor
public class CompMaterial {

    private final Material material;

    public static CompMaterial fromString(String name) {
        return new CompMaterial(CompatibleMaterial.getMaterial(name));
    }
}

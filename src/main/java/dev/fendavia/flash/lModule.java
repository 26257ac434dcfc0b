package dev.fendavia.flash;

/**
 * A part of the plug-in that Flash loads on enable and unloads on disable.
 */
public interface lModule {

    void load(Flash plugin);

    void unload(Flash plugin);

    // Modules without reloadable or savable state keep these no-ops.
    default void reload() {
    }

    /**
     * Writes state out; the default has nothing to write.
     */
    default void save() {
    }

}

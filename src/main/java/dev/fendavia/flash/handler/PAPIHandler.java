/*
 * Registers the PlaceholderAPI expansion when constructed, but only if a plugin named
 * "PlaceholderAPI" is loaded; otherwise it does nothing.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.implementation.PlaceholderAPIHook;

public class PAPIHandler {

    public PAPIHandler() {
        if (Flash.getInstance().getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPIHook(Flash.getInstance()).register();
        }
    }

}

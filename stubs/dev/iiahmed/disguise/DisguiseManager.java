// Stand-in for the disguise library: gives the server's disguise provider.
package dev.iiahmed.disguise;

public final class DisguiseManager {

    private static final DisguiseProvider PROVIDER = new DisguiseProvider();

    public static DisguiseProvider getProvider() {
        return PROVIDER;
    }
}

/*
 * Starts the shared host once, joins Alice from a console line, then checks that /list run as her
 * names her and the plugin reports enabled.
 */
package dev.fendavia.flash;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest extends HostFixture {

    @BeforeAll
    static void up() throws Exception {
        start();
    }

    @Test
    void joinedPlayerIsListed() {
        host.line("join Alice 127.0.0.5");
        String out = host.line("as Alice /list");
        assertTrue(out.contains("Alice"), out);
        assertTrue(Flash.getInstance().isEnabled());
    }
}

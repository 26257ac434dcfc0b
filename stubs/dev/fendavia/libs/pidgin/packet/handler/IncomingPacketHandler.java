// Stand-in for pidgin (the maker's Redis packet library): marks a listener method taking one packet type.
package dev.fendavia.libs.pidgin.packet.handler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IncomingPacketHandler {
}

// Stand-in for pidgin (the maker's Redis packet library): marks a listener method taking one packet type.
package dev.fendavia.libs.pidgin.packet.handler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IncomingPacketHandler {
}

// Stand-in for pidgin (the maker's Redis packet library): an object whose @IncomingPacketHandler methods receive packets.
package dev.fendavia.libs.pidgin.packet.listener;

public interface PacketListener {
}

// Stand-in for pidgin (the maker's Redis packet library): a message with a numeric id and a JSON body.
package dev.fendavia.libs.pidgin.packet;

import com.google.gson.JsonObject;

import dev.fendavia.libs.pidgin.PidginHandler;

public interface Packet {

    int id();

    JsonObject serialize();

    void deserialize(JsonObject object);

    default void send(PidginHandler pidgin) {
        pidgin.sendPacket(this);
    }
}

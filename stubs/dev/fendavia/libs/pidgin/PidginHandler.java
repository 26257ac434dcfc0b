// Stand-in for pidgin (the maker's Redis packet library): packets as {"id", "data"} JSON over Redis pub/sub.
package dev.fendavia.libs.pidgin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.fendavia.libs.pidgin.packet.Packet;
import dev.fendavia.libs.pidgin.packet.handler.IncomingPacketHandler;
import dev.fendavia.libs.pidgin.packet.listener.PacketListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

public class PidginHandler {

    private static final Logger LOGGER = Logger.getLogger("Pidgin");

    private final String channel;
    private final JedisPool pool;
    private final Map<Integer, Class<? extends Packet>> packets = new ConcurrentHashMap<>();
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>(); // {listener, method}
    private volatile boolean open = true;
    private final JedisPubSub subscriber = new JedisPubSub() {
        @Override
        public void onSubscribe(String channel, int count) {
            if (!open) unsubscribe();
        }

        @Override
        public void onMessage(String channel, String message) {
            receive(message);
        }
    };

    /** Subscribes to the channel on a daemon thread until close(). */
    public PidginHandler(String channel, JedisPool pool) {
        this.channel = channel;
        this.pool = pool;
        Thread thread = new Thread(() -> {
            try (Jedis jedis = pool.getResource()) {
                jedis.subscribe(subscriber, channel);
            } catch (Exception e) {
                if (open) LOGGER.warning("Redis subscription on " + channel + " failed: " + e.getMessage());
            }
        }, "Pidgin " + channel);
        thread.setDaemon(true);
        thread.start();
    }

    public void registerPacket(Class<? extends Packet> type) {
        try {
            packets.put(type.getDeclaredConstructor().newInstance().id(), type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Packet " + type.getName() + " needs a public no-arg constructor", e);
        }
    }

    public void registerListener(PacketListener listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(IncomingPacketHandler.class)) handlers.add(new Object[]{listener, method});
        }
    }

    public void sendPacket(Packet packet) {
        JsonObject message = new JsonObject();
        message.addProperty("id", packet.id());
        message.add("data", packet.serialize());
        try (Jedis jedis = pool.getResource()) {
            jedis.publish(channel, message.toString());
        }
    }

    /** Stops listening (the subscriber thread ends). */
    public void close() {
        open = false;
        if (subscriber.isSubscribed()) subscriber.unsubscribe();
    }

    private void receive(String message) {
        try {
            JsonObject object = JsonParser.parseString(message).getAsJsonObject();
            Class<? extends Packet> type = packets.get(object.get("id").getAsInt());
            if (type == null) return;
            Packet packet = type.getDeclaredConstructor().newInstance();
            packet.deserialize(object.getAsJsonObject("data"));
            for (Object[] handler : handlers) {
                Method method = (Method) handler[1];
                if (method.getParameterTypes()[0] != type) continue;
                try {
                    method.invoke(handler[0], packet);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Packet handler " + method + " failed", e.getCause() == null ? e : e.getCause());
                }
            }
        } catch (Exception e) {
            LOGGER.warning("Bad packet on " + channel + ": " + message + " (" + e + ")");
        }
    }
}

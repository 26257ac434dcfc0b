// Stand-in for lLib (the maker's shared library): the network's backend Redis pool.
package dev.fendavia.libs;

import redis.clients.jedis.JedisPool;

public class lLib {

    private static final lLib INSTANCE = new lLib();
    private JedisPool backendJedisPool;

    public static lLib getInstance() {
        return INSTANCE;
    }

    /** Host and port from the system properties redis.host and redis.port, else localhost:6379. */
    public synchronized JedisPool getBackendJedisPool() {
        if (backendJedisPool == null) {
            backendJedisPool = new JedisPool(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379));
        }
        return backendJedisPool;
    }
}

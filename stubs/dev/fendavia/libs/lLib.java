// Stand-in for lLib (the maker's shared library): the network's backend Redis pool.
package dev.fendavia.libs;

import redis.clients.jedis.JedisPool;

public class lLib {

    private static final lLib INSTANCE = new lLib();
    private JedisPool backendJedisPool;

    public static lLib getInstance() {
        return INSTANCE;
    }

    /** Host and port from system properties redis.host/redis.port, else REDIS_HOST/REDIS_PORT, else localhost:6379. */
    public synchronized JedisPool getBackendJedisPool() {
        if (backendJedisPool == null) {
            String host = setting("redis.host", "REDIS_HOST", "localhost");
            int port = Integer.parseInt(setting("redis.port", "REDIS_PORT", "6379"));
            backendJedisPool = new JedisPool(host, port);
        }
        return backendJedisPool;
    }

    private static String setting(String property, String env, String def) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? def : value;
    }
}

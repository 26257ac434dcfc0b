/*
 * Builds the single UserCache from Mongo's cache collection and exposes it through a getter.
 */
package dev.fendavia.flash.handler;

import dev.fendavia.flash.cache.UserCache;

import lombok.Getter;

@Getter
public class CacheHandler {

    private final UserCache userCache;

    public CacheHandler(MongoHandler mongoHandler) {
        this.userCache = new UserCache(mongoHandler.getCacheCollection());
    }

}

package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * The offline cache as its maps see it; AudioCacheService implements it.
 */
public interface CacheManager {
    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheStatus cacheStatus);
    }
}

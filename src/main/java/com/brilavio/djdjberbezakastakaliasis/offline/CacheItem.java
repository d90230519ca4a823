package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * One entry of the offline cache.
 */
public class CacheItem {
    public enum CacheStatus {
        READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
    }

    public String fileName = "";
    public CacheStatus status = CacheStatus.READY;
    public int progress;
    public boolean downloaded;
    public long created;

    public static CacheItem empty() {
        return new CacheItem();
    }
}

package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * The offline cache's entries, keyed by URL.
 */
public class AudioCacheMap {
    public interface DeleteCallback {
        void onDeleted(String fromUrl, String filePath, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    final int capacity;
    DeleteCallback deleteCallback;
    CacheManager.StatusListener statusListener;

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    public String getDirectory() { throw new UnsupportedOperationException(); }
    public String generateFileName(String url) { throw new UnsupportedOperationException(); }
    public String getFilePath(String url) { throw new UnsupportedOperationException(); }
    public String getFileName(String url) { throw new UnsupportedOperationException(); }
    public void setFileName(String url, String fileName) { throw new UnsupportedOperationException(); }
    public CacheItem getItem(String url) { throw new UnsupportedOperationException(); }
    public boolean contains(String url) { throw new UnsupportedOperationException(); }
    public CacheItem.CacheStatus getStatus(String url) { throw new UnsupportedOperationException(); }
    public void setStatus(String url, CacheItem.CacheStatus status) { throw new UnsupportedOperationException(); }
    public void setProgress(String url, int progress) { throw new UnsupportedOperationException(); }
    public void setProgressAndStatus(String url, int progress, CacheItem.CacheStatus status) { throw new UnsupportedOperationException(); }
    public boolean isDownloaded(String url) { throw new UnsupportedOperationException(); }
    public void setDownloaded(String url, boolean downloaded) { throw new UnsupportedOperationException(); }
    public void merge(AudioCacheMap other) { throw new UnsupportedOperationException(); }
}

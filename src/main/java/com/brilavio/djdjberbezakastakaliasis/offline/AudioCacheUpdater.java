package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Records a download made for a cache file that is not the current one: SET_DOWNLOADED marks KEY
 * as downloaded at PATH in the map of AUDIO_CACHE_FILENAME (the registered one, else read from its
 * file), writes that file and broadcasts SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String PREFIX = "com.brilavio.djdjberbezakastakaliasis.offline";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ((PREFIX + ".AudioCacheUpdater.action.SET_DOWNLOADED").equals(intent.getAction())) {
            String filename = intent.getStringExtra(PREFIX + ".extra.AUDIO_CACHE_FILENAME");
            String key = intent.getStringExtra(PREFIX + ".extra.KEY");
            String result = "ERROR";
            try {
                AudioCacheMap cache = AudioCacheService.getCache(filename);
                if (cache == null) {
                    cache = AudioCacheMap.read(this, filename);
                }
                // Every map keeps its files in the same folder, so the name is all it records.
                cache.setFileName(key, new File(intent.getStringExtra(PREFIX + ".extra.PATH")).getName());
                cache.setDownloaded(key, true);
                cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                cache.write(this, filename);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
            AudioCacheSaver.broadcast(this, ".AudioCacheUpdater.broadcast." + result, intent);
        }
    }
}

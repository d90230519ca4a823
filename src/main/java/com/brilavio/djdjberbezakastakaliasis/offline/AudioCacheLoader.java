package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME into a new map, registers it under that name and
 * broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with the request's extras (FILENAME,
 * MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Set when the service is stopped; a map read after that is not registered.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis.offline.extra.FILENAME");
        String result = "ERROR";
        try {
            AudioCacheMap cache = AudioCacheMap.read(this, filename);
            if (this.cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, cache);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
        }
        AudioCacheSaver.broadcast(this, ".AudioCacheLoader.broadcast." + result, intent);
    }
}

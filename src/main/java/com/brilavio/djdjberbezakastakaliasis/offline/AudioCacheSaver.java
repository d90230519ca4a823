package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.brilavio.djdjberbezakastakaliasis.R;

import java.io.IOException;

/**
 * Writes the map registered under FILENAME to the app's private file of that name and broadcasts
 * SAVED, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.brilavio.djdjberbezakastakaliasis.offline";

    /**
     * Set when the service is stopped; a request not yet written is then dropped as CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * AudioCacheService starts the saver and the updater with startForegroundService, so each
     * start must be answered with startForeground. The id is the download notification's, so the
     * user sees one cache notification.
     */
    static void startForeground(Service service) {
        service.startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(service, "audio_cache").setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(service.getString(R.string.app_name)).setOnlyAlertOnce(true).build());
    }

    static void broadcast(Service service, String action, Intent request) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(PREFIX + action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + ".extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (this.cancelled) {
            result = "CANCELLED";
        } else if (cache != null) {
            try {
                cache.write(this, filename);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        broadcast(this, ".AudioCacheSaver.broadcast." + result, intent);
    }
}

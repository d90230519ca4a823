package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP(S), one request at a time on the worker thread. Every
 * broadcast (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) carries the request's extras.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.brilavio.djdjberbezakastakaliasis.offline";
    private static final String ACTION_CANCEL = PREFIX + ".FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = PREFIX + ".extra.FROM_URI";
    private static final String EXTRA_TIMESTAMP = PREFIX + ".extra.TIMESTAMP";

    /**
     * Cancel times by URL, written on the main thread while a download may be running. A download
     * is cancelled when its URL was cancelled at or after the download's own TIMESTAMP, so an old
     * cancel does not stop a later request for the same URL.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here, before the intent is queued, because a queued CANCEL would only run after
        // the current download had finished.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelTimes.put(intent.getStringExtra(EXTRA_FROM_URI), intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String fromUrl, long timestamp) {
        Long cancelTime = this.cancelTimes.get(fromUrl);
        return cancelTime != null && cancelTime >= timestamp;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            // cancelling is handled in onStartCommand
            return;
        }
        String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
        long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
        File file = new File(intent.getStringExtra(PREFIX + ".extra.TO_PATH"));
        String result = "CANCELLED";
        HttpURLConnection connection = null;
        try {
            if (!this.isCancelled(fromUrl, timestamp)) {
                AudioCacheSaver.broadcast(this, ".FileDownloader.broadcast.DOWNLOADING", intent);
                connection = (HttpURLConnection) new URL(fromUrl).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                String accept = intent.getStringExtra(PREFIX + ".extra.ACCEPT_HEADER");
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                // "text/html; charset=utf-8" is compared as "text/html".
                String type = connection.getContentType();
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + ".extra.UNACCEPTABLE_MIME_TYPES");
                if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                    throw new IOException("Unacceptable content type " + type);
                }
                if (this.copy(connection, file, intent, fromUrl, timestamp)) {
                    result = "DOWNLOADED";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
            intent.putExtra(PREFIX + ".extra.ERROR_MESSAGE", String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        AudioCacheSaver.broadcast(this, ".FileDownloader.broadcast." + result, intent);
    }

    /**
     * Copies the body to the file, broadcasting PROGRESS at most every half second. Returns false
     * when the download was cancelled on the way; a cancelled or failed copy deletes the file.
     */
    private boolean copy(HttpURLConnection connection, File file, Intent intent, String fromUrl, long timestamp) throws IOException {
        long totalBytes = connection.getContentLength();
        long progressBytes = 0L;
        long nextProgressTime = 0L;
        byte[] buffer = new byte[16384];
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        boolean copied = false;
        try {
            for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                if (this.isCancelled(fromUrl, timestamp)) {
                    return false;
                }
                out.write(buffer, 0, count);
                progressBytes += count;
                if (SystemClock.uptimeMillis() >= nextProgressTime) {
                    nextProgressTime = SystemClock.uptimeMillis() + 500L;
                    Intent progress = new Intent(intent).putExtra(PREFIX + ".extra.PROGRESS_BYTES", progressBytes).putExtra(PREFIX + ".extra.TOTAL_BYTES", totalBytes);
                    AudioCacheSaver.broadcast(this, ".FileDownloader.broadcast.PROGRESS", progress);
                }
            }
            copied = true;
            return true;
        } finally {
            out.close();
            in.close();
            if (!copied) {
                file.delete();
            }
        }
    }
}

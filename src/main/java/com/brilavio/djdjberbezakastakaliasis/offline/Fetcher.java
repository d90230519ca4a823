package com.brilavio.djdjberbezakastakaliasis.offline;

import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Checks that a track can be played, on a worker thread, and reports on the main thread.
 */
public final class Fetcher {
    public interface FetchCallback {
        void onFetched(FetchResult fetchResult);

        void onFetchFailed(String message, int code);
    }

    /**
     * The track could not be read.
     */
    static final int ERROR_IO = -1;
    /**
     * The track is not there or is not audio.
     */
    static final int ERROR_NOT_AUDIO = -3;

    private Fetcher() {
    }

    /**
     * A URL is opened and its response read: an OK response of an audio type gives the location
     * it ends at (after redirects). A local path needs only to exist.
     */
    public static void fetch(final AudioItem item, final FetchCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                FetchResult result;
                if (URLUtil.isNetworkUrl(item.path)) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(item.path).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        String contentType = connection.getContentType();
                        if (code != HttpURLConnection.HTTP_OK || contentType == null || !contentType.startsWith("audio/")) {
                            fail(handler, callback, item.path + ": " + code + " " + contentType, ERROR_NOT_AUDIO);
                            return;
                        }
                        result = new FetchResult(connection.getURL().toString(), contentType);
                    } finally {
                        connection.disconnect();
                    }
                } else if (new File(item.path).exists()) {
                    result = new FetchResult(item.path, URLConnection.guessContentTypeFromName(item.path));
                } else {
                    fail(handler, callback, item.path + ": not found", ERROR_NOT_AUDIO);
                    return;
                }
                final FetchResult fetched = result;
                handler.post(() -> callback.onFetched(fetched));
            } catch (IOException e) {
                fail(handler, callback, item.path + ": " + e, ERROR_IO);
            }
        }).start();
    }

    private static void fail(Handler handler, final FetchCallback callback, final String message, final int code) {
        handler.post(() -> callback.onFetchFailed(message, code));
    }
}

package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Checks that a track can be played, on a worker thread, and reports on the main thread.
 */
public final class Fetcher {
    public interface FetchCallback {
        void onFetched(FetchResult fetchResult);

        void onFetchFailed(String message, int code);
    }

    private Fetcher() {
    }

    public static void fetch(AudioItem item, FetchCallback callback) {
        throw new UnsupportedOperationException();
    }
}

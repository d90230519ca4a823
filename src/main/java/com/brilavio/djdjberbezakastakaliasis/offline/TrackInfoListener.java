package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Receives a track's tags on the main thread; null when the file has none.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}

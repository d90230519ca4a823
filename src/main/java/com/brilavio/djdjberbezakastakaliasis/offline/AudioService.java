package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * Holds the playlist that the player plays, as the playlist managers hand it on.
 */
public final class AudioService {
    static volatile Playlist playlist;

    private AudioService() {
    }

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}

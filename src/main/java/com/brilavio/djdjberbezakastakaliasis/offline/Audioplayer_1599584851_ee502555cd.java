/*
 * Binds the shared player screen to Audioplayer_1599584851_ee502555cd_PlaylistManager through its
 * three broadcast actions, its load and expand intents and its static playlist. Each tapped or
 * long-pressed item gets a fresh helper that calls back into this activity. The track-info fields
 * are state that those helpers write in a set order: reset, fill, build the text, drop the old
 * dialog, then show dialog 2.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599584851_ee502555cd_PlaylistManager's playlist.
 */
public class Audioplayer_1599584851_ee502555cd extends AudioplayerActivity {
    /**
     * Written by the fetch callback only for not-audio and I/O failures; other codes keep the
     * earlier message.
     */
    String lastFetchError;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoExtra, trackInfoPath;
    boolean trackInfoLoaded;

    public Audioplayer_1599584851_ee502555cd() {
        // The base class listens for these actions: NOT_LOADED starts an expand, and the other two
        // refresh the grid.
        super(Audioplayer_1599584851_ee502555cd_PlaylistManager.BROADCAST_ACTION_PLAYLIST_LOADED,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.BROADCAST_ACTION_PLAYLIST_NOT_LOADED,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.BROADCAST_ACTION_EXPANDED);
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1599584851_ee502555cd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Intent newExpandIntent() {
        return expandIntent(Audioplayer_1599584851_ee502555cd_PlaylistManager.class,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.ACTION_EXPAND,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.EXTRA_FILENAME);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1599584851_ee502555cd_PlaylistManager.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1599584851_ee502555cd_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    Fetcher.FetchCallback newFetchCallback(AudioItem item) {
        return new Audioplayer_1599584851_ee502555cd_AudioItemFetchCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1599584851_ee502555cd_AudioItemTrackInfoListener(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1599584851_ee502555cd_AudioItemInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1599584851_ee502555cd_UnableToGetTrackInfoRunnable(this);
    }

    void onAudioItemFetched(AudioItem item, FetchResult fetchResult) {
        // Reached from the fetch callback's onFetched; play releases any earlier player first.
        play(item, fetchResult);
    }

    void resetTrackInfo() {
        // makeInfoText skips null fields, so after a reset nothing from an earlier item shows.
        trackInfoTitle = trackInfoArtist = trackInfoAlbum = trackInfoGenre = null;
        trackInfoExtra = trackInfoPath = null;
        trackInfoLoaded = false;
    }

    void updateTrackInfo() {
        // Lines come in this order with empty ones dropped: a stream titled A at path P gives the
        // text A, a newline, then P.
        makeInfoText(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre,
                trackInfoExtra, trackInfoPath);
    }

    void prepareTrackInfoDialog() {
        // Discards the cached dialog 2 so the next showDialog builds it again from the new
        // infoText; otherwise the old message would show.
        removeDialog(DIALOG_TRACK_INFO);
    }
}

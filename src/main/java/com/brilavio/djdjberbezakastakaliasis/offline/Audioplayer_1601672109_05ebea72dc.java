package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * The launcher's player screen, with Audioplayer_1601672109_05ebea72dc_PlaylistManager's playlist.
 */
public class Audioplayer_1601672109_05ebea72dc extends AudioplayerActivity {
    String fetchErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean infoReady;

    public Audioplayer_1601672109_05ebea72dc() {
        super(Audioplayer_1601672109_05ebea72dc_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1601672109_05ebea72dc_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Intent newExpandIntent() {
        return expandIntent(Audioplayer_1601672109_05ebea72dc_PlaylistManager.class,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.ACTION_EXPAND,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.EXTRA_FILENAME);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1601672109_05ebea72dc_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1601672109_05ebea72dc_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Fetcher.FetchCallback newFetchCallback(AudioItem item) {
        return new Audioplayer_1601672109_05ebea72dc_AudioItemFetchCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1601672109_05ebea72dc_AudioItemTrackInfoListener(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1601672109_05ebea72dc_AudioItemInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1601672109_05ebea72dc_UnableToGetTrackInfoRunnable(this);
    }

    void onAudioItemFetched(AudioItem item, FetchResult fetchResult) {
        play(item, fetchResult);
    }

    void resetTrackInfo() {
        infoTitle = infoArtist = infoAlbum = infoYear = null;
        infoComment = infoDescription = null;
        infoReady = false;
    }

    void updateTrackInfo() {
        makeInfoText(infoTitle, infoArtist, infoAlbum, infoYear,
                infoComment, infoDescription);
    }

    void prepareTrackInfoDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}

package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599585583_0efa8e174a_PlaylistManager's playlist.
 */
public class Audioplayer_1599585583_0efa8e174a extends AudioplayerActivity {
    String fetchErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean trackInfoReady;

    public Audioplayer_1599585583_0efa8e174a() {
        super(Audioplayer_1599585583_0efa8e174a_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1599585583_0efa8e174a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Intent newExpandIntent() {
        return expandIntent(Audioplayer_1599585583_0efa8e174a_PlaylistManager.class,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.ACTION_EXPAND,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.EXTRA_FILENAME);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1599585583_0efa8e174a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1599585583_0efa8e174a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Fetcher.FetchCallback newFetchCallback(AudioItem item) {
        return new Audioplayer_1599585583_0efa8e174a_AudioItemFetchCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1599585583_0efa8e174a_AudioItemTrackInfoListener(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1599585583_0efa8e174a_AudioItemInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1599585583_0efa8e174a_UnableToGetTrackInfoRunnable(this);
    }

    void onAudioItemFetched(AudioItem item, FetchResult fetchResult) {
        play(item, fetchResult);
    }

    void resetTrackInfo() {
        infoTitle = infoArtist = infoAlbum = infoGenre = null;
        infoComment = infoPath = null;
        trackInfoReady = false;
    }

    void updateTrackInfo() {
        makeInfoText(infoTitle, infoArtist, infoAlbum, infoGenre,
                infoComment, infoPath);
    }

    void prepareTrackInfoDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}

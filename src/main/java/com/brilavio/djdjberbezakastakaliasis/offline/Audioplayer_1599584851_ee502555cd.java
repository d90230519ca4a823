package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599584851_ee502555cd_PlaylistManager's playlist.
 */
public class Audioplayer_1599584851_ee502555cd extends AudioplayerActivity {
    String lastFetchError;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoExtra, trackInfoPath;
    boolean trackInfoLoaded;

    public Audioplayer_1599584851_ee502555cd() {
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
        return new Audioplayer_1599584851_ee502555cd$16(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1599584851_ee502555cd$17(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1599584851_ee502555cd$18(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1599584851_ee502555cd$19(this);
    }

    static void access$3300(Audioplayer_1599584851_ee502555cd activity, AudioItem item, FetchResult fetchResult) {
        activity.play(item, fetchResult);
    }

    static void access$5300(Audioplayer_1599584851_ee502555cd activity) {
        activity.trackInfoTitle = activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoGenre = null;
        activity.trackInfoExtra = activity.trackInfoPath = null;
        activity.trackInfoLoaded = false;
    }

    static void access$5100(Audioplayer_1599584851_ee502555cd activity) {
        activity.makeInfoText(activity.trackInfoTitle, activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoGenre,
                activity.trackInfoExtra, activity.trackInfoPath);
    }

    static void access$5500(Audioplayer_1599584851_ee502555cd activity) {
        activity.removeDialog(DIALOG_TRACK_INFO);
    }
}

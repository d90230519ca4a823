package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599584855_ce2fea4962_PlaylistManager's playlist.
 */
public class Audioplayer_1599584855_ce2fea4962 extends AudioplayerActivity {
    String failedItemUri;
    String trackName, trackArtist, trackTitle, trackAlbum, trackComment, trackLocation;
    boolean showTrackInfo;

    public Audioplayer_1599584855_ce2fea4962() {
        super(Audioplayer_1599584855_ce2fea4962_PlaylistManager.BROADCAST_ACTION_PLAYLIST_LOADED,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.BROADCAST_ACTION_PLAYLIST_NOT_LOADED,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.BROADCAST_ACTION_PLAYLIST_EXPANDED);
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1599584855_ce2fea4962_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Intent newExpandIntent() {
        return expandIntent(Audioplayer_1599584855_ce2fea4962_PlaylistManager.class,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.ACTION_EXPAND,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.EXTRA_FILENAME);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1599584855_ce2fea4962_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1599584855_ce2fea4962_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Fetcher.FetchCallback newFetchCallback(AudioItem item) {
        return new AudioItemFetchCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new AudioItemTrackInfoListener(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new AudioItemInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new UnableToGetTrackInfoRunnable(this);
    }

    void onAudioItemFetched(AudioItem item, FetchResult fetchResult) {
        play(item, fetchResult);
    }

    void resetTrackInfo() {
        trackName = trackArtist = trackTitle = trackAlbum = trackComment = trackLocation = null;
        showTrackInfo = false;
    }

    void updateTrackInfo() {
        makeInfoText(trackName, trackArtist, trackTitle, trackAlbum, trackComment, trackLocation);
    }

    void prepareTrackInfoDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}

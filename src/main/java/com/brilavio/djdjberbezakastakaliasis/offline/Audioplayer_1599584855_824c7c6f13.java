package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599584855_824c7c6f13_PlaylistManager's playlist.
 */
public class Audioplayer_1599584855_824c7c6f13 extends AudioplayerActivity {
    String errorMessage;
    String appComponent, mSourceUrl, webAd, detailText, commentText, webArd;
    boolean trackInfoReady;

    public Audioplayer_1599584855_824c7c6f13() {
        super(Audioplayer_1599584855_824c7c6f13_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1599584855_824c7c6f13_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Intent newExpandIntent() {
        return expandIntent(Audioplayer_1599584855_824c7c6f13_PlaylistManager.class,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.ACTION_EXPAND,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.EXTRA_FILENAME);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1599584855_824c7c6f13_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1599584855_824c7c6f13_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Fetcher.FetchCallback newFetchCallback(AudioItem item) {
        return new Audioplayer_1599584855_824c7c6f13$16(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1599584855_824c7c6f13$17(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1599584855_824c7c6f13$18(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1599584855_824c7c6f13$19(this);
    }

    void handleFetchResult(AudioItem item, FetchResult fetchResult) {
        play(item, fetchResult);
    }

    void removeShowFlag() {
        appComponent = mSourceUrl = webAd = detailText = commentText = webArd = null;
        trackInfoReady = false;
    }

    void showWebAds() {
        makeInfoText(appComponent, mSourceUrl, webAd, detailText, commentText, webArd);
    }

    void addMenuItems() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}

/*
 * A player screen tied to Audioplayer_1599584855_824c7c6f13_PlaylistManager: each hook of
 * AudioplayerActivity is answered with that manager's intents, broadcasts and current playlist, or
 * with this screen's own callback classes. A long-press info request fills the track fields below.
 * The listener or runnable resets them and sets them. updateTrackInfo turns them into infoText,
 * and prepareTrackInfoDialog drops the old dialog 2 before showDialog.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Intent;

/**
 * A player screen, with Audioplayer_1599584855_824c7c6f13_PlaylistManager's playlist.
 */
public class Audioplayer_1599584855_824c7c6f13 extends AudioplayerActivity {
    String errorMessage;
    /**
     * Filled by the info listener and runnable; makeInfoText leaves out any that are null or "".
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, commentText, trackDescription;
    /**
     * Set once the fields hold a full info set; resetTrackInfo clears it.
     */
    boolean trackInfoReady;

    public Audioplayer_1599584855_824c7c6f13() {
        // The manager's three broadcast actions, which the base class registers for in onCreate.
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
        // The manager's own action and extra names, so the base class can build the EXPAND intent
        // for the playlist arrays.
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
        return new Audioplayer_1599584855_824c7c6f13_AudioItemFetchCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1599584855_824c7c6f13_AudioItemTrackInfoListener(this, item);
    }

    @Override
    Runnable newTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1599584855_824c7c6f13_AudioItemInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoFailure() {
        return new Audioplayer_1599584855_824c7c6f13_UnableToGetTrackInfoRunnable(this);
    }

    /**
     * An I/O failure while playing goes to this screen's fetch callback with code -1.
     */
    void handleFetchResult(AudioItem item, FetchResult fetchResult) {
        play(item, fetchResult);
    }

    void resetTrackInfo() {
        trackTitle = trackArtist = trackAlbum = trackGenre = commentText = trackDescription = null;
        trackInfoReady = false;
    }

    void updateTrackInfo() {
        makeInfoText(trackTitle, trackArtist, trackAlbum, trackGenre, commentText, trackDescription);
    }

    /**
     * removeDialog discards the cached dialog 2, so the next showDialog calls onCreateDialog again
     * and picks up the new infoText; without it the first text would stay on screen.
     */
    void prepareTrackInfoDialog() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}

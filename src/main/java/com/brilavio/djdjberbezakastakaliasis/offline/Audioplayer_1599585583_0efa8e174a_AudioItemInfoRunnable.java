/*
 * Shows the track-info dialog for an AudioItem using only its title and path. Artist, album, genre
 * and comment are left blank. The reading dialog is removed first, and prepareTrackInfoDialog runs
 * before the fields are filled rather than after them.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a_AudioItemInfoRunnable implements Runnable {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a_AudioItemInfoRunnable(Audioplayer_1599585583_0efa8e174a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        this.activity.resetTrackInfo();
        this.activity.prepareTrackInfoDialog();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.updateTrackInfo();
        // As in the track info listener, the ready flag is set before dialog 2 is shown.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}

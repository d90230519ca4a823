/*
 * Fills the activity's track-info fields from a TrackInfo result and then shows the track-info
 * dialog in place of the reading dialog. Title and path always come from the AudioItem. Artist,
 * album and genre come from the result, or are blank when it is null, and the comment is always
 * blank.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

final class Audioplayer_1599585583_0efa8e174a_AudioItemTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1599585583_0efa8e174a activity;
    final AudioItem item;

    Audioplayer_1599585583_0efa8e174a_AudioItemTrackInfoListener(Audioplayer_1599585583_0efa8e174a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(AudioplayerActivity.DIALOG_READING_TRACK_INFO);
        this.activity.resetTrackInfo();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.updateTrackInfo();
        // The ready flag is set after updateTrackInfo and before the dialog is prepared and shown.
        this.activity.trackInfoReady = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
